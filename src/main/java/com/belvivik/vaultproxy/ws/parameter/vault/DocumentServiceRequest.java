/*
 * Defines the request parameter objects for the document service, one static nested subclass per
 * operation: query by criteria, create at a path, copy or move, update a description, and remove a
 * document or some of its revisions. Each subclass holds its inputs as fields and exposes them
 * through getters marked with @ServiceParam, which carry each value's naming, required, emptiness
 * and pattern rules. Structured inputs such as criteria and revision lists are kept twice, as an
 * object and as JSON text, and paired setters keep the two in step. CopyMove and Remove override
 * validate to run the inherited check first and then demand a source, and CopyMove also a
 * destination.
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
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Requests of the document service: query, create, copy/move, update and remove documents.
 * */
@ServiceName("DocumentService")
@ServicePath("/document")
@Authentication(required = true)
@Version(value = 0.6, supported = 0.6)
public class DocumentServiceRequest extends ServiceRequest {
    /**
     * Shared by the nested classes, whose validate overrides log why they reject a request.
     */
    private static final Logger logger = LogManager.getLogger(DocumentServiceRequest.class);

    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params = "criteria")
    public static class Query extends DocumentServiceRequest {

        /**
         * Parsed form of the criteria, set together with criteriaString by either setCriteria
         * overload.
         */
        private DocumentCriteria criteria;
        private String criteriaString;

        public DocumentCriteria getCriteria() {
            return criteria;
        }

        /**
         * Serialises the object so the annotated string getter reports the same criteria.
         */
        public void setCriteria(DocumentCriteria criteria) {
            this.criteria = criteria;
            criteriaString = JsonUtil.toJsonString(criteria);
        }

        /**
         * The JSON text, not the object, carries the parameter annotation, so the name criteria,
         * the required flag, the non-empty rule and validation code 1005 all apply to this string.
         */
        @ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1005)
        public String getCriteriaString() {
            return criteriaString;
        }

        /**
         * Overload taking JSON text: it keeps the string exactly as given and stores whatever
         * JsonUtil.forJsonString returns for it as the criteria object.
         */
        public void setCriteria(String criteriaString) {
            this.criteriaString = criteriaString;
            this.criteria = JsonUtil.forJsonString(criteriaString, DocumentCriteria.class);
        }
    }

    @RequestType(RequestType.ServiceRequestType.CREATE)
    @Authentication(params = { "owner", "path" })
    public static class Create extends DocumentServiceRequest {
        private String owner;
        private String path;

        @ServiceParam
        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        // The pattern requires a leading slash followed by segments that contain no slash or
        // backslash and do not begin with a dot, each ended by a slash, with an optional trailing
        // slash on the last one; /a/b, /a/b/ and / alone match, while a/b, /a/../b and /a//b do
        // not.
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
     * Copy passes true to CopyMove; its path and sub-service id are what set it apart from Move,
     * which shares every parameter.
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
         * false marks the request as a move rather than a copy.
         */
        public Move() {
            super(false);
        }
    }

    /**
     * Shared parameter set for Copy and Move: the source is named by documentId or path, the
     * destination by dstFolderId, dstPath or dstFolderPath, and validate requires at least one
     * non-empty value in each group.
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @Authentication(params = { "documentId", "owner", "path", "dstOwner", "dstPath", "dstFolderId", "dstFolderPath", "overwrite" })
    public static class CopyMove extends DocumentServiceRequest {

        private String documentId;
        private String owner;
        private String path;
        private String dstOwner;
        private String dstPath;
        private String dstFolderId;
        private String dstFolderPath;
        private Boolean overwrite;
        // Fixed at construction; with no setter, the operation cannot change once the object is
        // built.
        private boolean isCopy;

        // There is no no-argument constructor, so instances come from Copy, Move or a caller that
        // passes the flag.
        public CopyMove(boolean isCopy) {
            this.isCopy = isCopy;
        }

        public boolean isCopy() {
            return isCopy;
        }

        @Override
        public int validate() {
            // The inherited checks run first, and any non-zero code is returned unchanged, so the
            // source and destination checks only see a request that already passed them.
            int rc = super.validate();
            if(rc != 0)
                return rc;

            // Null and empty count alike: documentId "" with path null yields 1005, while
            // documentId null with path /a passes this check.
            if(StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(path)) {
                logger.warn("Source folder not specified.");
                return 1005;
            }
            // Any one destination field is enough; all three null or empty gives 1005 after a
            // warning.
            if(StringUtil.isNullOrEmpty(dstFolderId) && StringUtil.isNullOrEmpty(dstPath)
                    && StringUtil.isNullOrEmpty(dstFolderPath)) {
                logger.warn("Destination folder not specified.");
                return 1005;
            }

            return 0;
        }

        @ServiceParam
        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        @ServiceParam
        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        // Carries no required setting, as documentId can name the source instead; a given path
        // must be non-empty and fit the same pattern as Create.getPath.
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

        // Unlike dstFolderId and dstFolderPath, dstPath is marked required ALWAYS and uses the
        // same path pattern.
        @ServiceParam(required=ServiceParam.Required.ALWAYS,
                allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getDstPath() {
            return dstPath;
        }

        public void setDstPath(String dstPath) {
            this.dstPath = dstPath;
        }

        @ServiceParam
        public String getDstFolderId() {
            return dstFolderId;
        }

        public void setDstFolderId(String dstFolderId) {
            this.dstFolderId = dstFolderId;
        }

        @ServiceParam(allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getDstFolderPath() {
            return dstFolderPath;
        }

        public void setDstFolderPath(String dstFolderPath) {
            this.dstFolderPath = dstFolderPath;
        }

        @ServiceParam
        public Boolean getOverwrite() {
            return overwrite;
        }

        public void setOverwrite(Boolean overwrite) {
            this.overwrite = overwrite;
        }

    }

    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @Authentication(params = { "documentId", "description" })
    public static class Update extends DocumentServiceRequest {
        private String documentId;
        private String description;

        @ServiceParam(required=ServiceParam.Required.ALWAYS)
        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        // The pattern .{0,255} limits the description to at most 255 characters.
        @ServiceParam(required=ServiceParam.Required.ALWAYS, regex=".{0,255}")
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * Deletes a document named by documentId or path; revisions, when given, is a JSON list of
     * integers.
     */
    @RequestType(RequestType.ServiceRequestType.DELETE)
    @Authentication(params = { "documentId", "owner", "path", "revisions" })
    public static class Remove extends DocumentServiceRequest {

        private String documentId;
        private String owner;
        private String path;
        // Revision numbers and their JSON text, kept in step by the two setRevisions overloads.
        private List<Integer> revisions;
        private String revisionsString;

        @Override
        public int validate() {
            int rc = super.validate();
            if(rc != 0)
                return rc;

            if(StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(path)) {
                logger.warn("Source folder not specified.");
                return 1005;
            }

            return 0;
        }

        @ServiceParam
        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        @ServiceParam
        public String getOwner() {
            return owner;
        }

        public void setOwner(String owner) {
            this.owner = owner;
        }

        @ServiceParam(allowEmpty=false, regex="^/(?:[^\\.\\\\\\/][^\\\\\\/]*/)*(?:[^\\.\\\\\\/][^\\\\\\/]*/?)?$", validationError=3002)
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        // Carries no annotation; the list reaches the parameter rules only as text, through
        // getRevisionsString under the name revisions.
        public List<Integer> getRevisions() {
            return revisions;
        }

        public void setRevisions(List<Integer> revisions) {
            this.revisions = revisions;
            this.revisionsString = JsonUtil.toJsonString(revisions);
        }

        @ServiceParam(name="revisions")
        public String getRevisionsString() {
            return revisionsString;
        }

        // The anonymous TypeReference subclass keeps the List<Integer> element type, which a plain
        // class literal would lose to erasure.
        public void setRevisions(String revisionsString) {
            this.revisionsString = revisionsString;
            revisions = JsonUtil.forJsonString(revisionsString, new TypeReference<List<Integer>>() {
            });

            // When the text is non-empty but parsing gives null, the text is dropped so both
            // fields read null; a parsable list such as [3,5] is kept in both forms, and null or
            // empty input skips the warning and leaves the text as given.
            if(revisions == null && !StringUtil.isNullOrEmpty(this.revisionsString)) {
                logger.warn("Invalid revisions string: {}", revisionsString);
                this.revisionsString = null;
            }
        }
    }
}
