/*
 * Defines the request parameter objects for the folder service, one nested subclass per operation:
 * query by criteria, create at a path, copy or move, and remove. Each subclass exposes its inputs
 * through getters marked with @ServiceParam, which carry each value's naming, required, emptiness
 * and pattern rules. Query keeps its criteria both as a FolderCriteria and as JSON text, kept in
 * step by overloaded setters. CopyMove and Remove override validate to run the inherited check
 * first and then demand that the source be named by folderId or path.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.FolderCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Requests of the folder service: query, create, copy/move and remove folders.
 * */
@ServiceName("FolderService")
@ServicePath("/folder")
@Authentication(required = true)
@Version(value = 0.6, supported = 0.6)
public class FolderServiceRequest extends ServiceRequest {
    /**
     * Used by the validate overrides to log why a request is rejected.
     */
    private static final Logger logger = LogManager.getLogger(FolderServiceRequest.class);

    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params = "criteria")
    public static class Query extends FolderServiceRequest {

        private FolderCriteria criteria;
        private String criteriaString;

        public FolderCriteria getCriteria() {
            return criteria;
        }

        /**
         * Serialises the object so getCriteriaString reports the same criteria.
         */
        public void setCriteria(FolderCriteria criteria) {
            this.criteria = criteria;
            criteriaString = JsonUtil.toJsonString(criteria);
        }

        /**
         * The annotation sits on the string form, so the required, non-empty and 1005 settings
         * govern the JSON text.
         */
        @ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1005)
        public String getCriteriaString() {
            return criteriaString;
        }

        /**
         * Keeps the text exactly as given and stores whatever JsonUtil.forJsonString returns for
         * it as the criteria object.
         */
        public void setCriteria(String criteriaString) {
            this.criteriaString = criteriaString;
            this.criteria = JsonUtil.forJsonString(criteriaString, FolderCriteria.class);
        }
    }

    @RequestType(RequestType.ServiceRequestType.CREATE)
    @Authentication(params = { "owner", "path" })
    public static class Create extends FolderServiceRequest {
        private String owner;
        private String path;

        @ServiceParam
        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        // Same pattern as the document service: a leading slash, then segments free of slashes and
        // backslashes that do not begin with a dot, with an optional trailing slash; /docs/2
        // passes and /docs/.x fails.
        @ServiceParam(required=ServiceParam.Required.ALWAYS,
                allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Copy passes true to CopyMove; only its path, sub-service id and that flag separate it from
     * Move.
     */
    @ServicePath("/copy")
    @SubServiceId("COPY")
    public static class Copy extends CopyMove {
        public Copy() {
            super(true);
        }
    }

    @ServicePath("/move")
    @SubServiceId("MOVE")
    public static class Move extends CopyMove {
        /**
         * false marks the request as a move.
         */
        public Move() {
            super(false);
        }
    }

    /**
     * Unlike the document service's CopyMove, the destination is given only by dstPath, which is
     * marked required, so validate checks just the source.
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @Authentication(params = { "folderId", "owner", "path", "dstOwner", "dstPath", "overwrite" })
    public static class CopyMove extends FolderServiceRequest {

        private String folderId;
        private String owner;
        private String path;
        private String dstOwner;
        private String dstPath;
        private Boolean overwrite;
        // Set once by the constructor; no setter exists, and there is no no-argument constructor.
        private boolean isCopy;

        public CopyMove(boolean isCopy) {
            this.isCopy = isCopy;
        }

        public boolean isCopy() {
            return isCopy;
        }

        @Override
        public int validate() {
            // Inherited checks come first, and a non-zero code from them is returned without
            // looking at the fields.
            int rc = super.validate();
            if(rc != 0)
                return rc;

            // folderId or path must be non-empty; both null or empty returns 1005 after a warning.
            if(StringUtil.isNullOrEmpty(folderId) && StringUtil.isNullOrEmpty(path)) {
                logger.warn("Source folder not specified.");
                return 1005;
            }

            return 0;
        }

        @ServiceParam
        public String getFolderId() {
            return folderId;
        }

        public void setFolderId(String folderId) {
            this.folderId = folderId;
        }

        @ServiceParam
        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        // Carries no required setting, as folderId can name the source instead; a given path must
        // be non-empty and fit the path pattern.
        @ServiceParam(allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @ServiceParam
        public String getDstOwner() {
            return dstOwner;
        }

        public void setDstOwner(String dstOwner) {
            this.dstOwner = dstOwner;
        }

        @ServiceParam(required=ServiceParam.Required.ALWAYS,
                allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getDstPath() {
            return dstPath;
        }

        public void setDstPath(String dstPath) {
            this.dstPath = dstPath;
        }

        // Boxed, so leaving it unset gives null rather than false.
        @ServiceParam
        public Boolean getOverwrite() {
            return overwrite;
        }

        public void setOverwrite(Boolean overwrite) {
            this.overwrite = overwrite;
        }
    }

    /**
     * Deletes a folder named by folderId or path, with the same source check as CopyMove.
     */
    @RequestType(RequestType.ServiceRequestType.DELETE)
    @Authentication(params = { "folderId", "owner", "path" })
    public static class Remove extends FolderServiceRequest {
        private String folderId;
        private String owner;
        private String path;

        @Override
        public int validate() {
            int rc = super.validate();
            if(rc != 0)
                return rc;

            // For example folderId "" with path null gives 1005, while path /a alone passes.
            if(StringUtil.isNullOrEmpty(folderId) && StringUtil.isNullOrEmpty(path)) {
                logger.warn("Source folder not specified.");
                return 1005;
            }

            return 0;
        }

        @ServiceParam
        public String getFolderId() {
            return folderId;
        }

        public void setFolderId(String folderId) {
            this.folderId = folderId;
        }

        @ServiceParam
        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        // Same pattern and validation code as the other path parameters in this file.
        @ServiceParam(allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
