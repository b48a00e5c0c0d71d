/*
 * Defines the request objects for a document item web service: querying items by criteria,
 * downloading a byte range of an item, uploading bytes in one call, a set of token-carrying
 * requests (init by declared size, chunk by offset, commit, cancel), and item update and removal.
 * Each nested request class extends the outer class and carries its parameters as fields exposed
 * through annotated getters. Where a class overrides validate, it defers to the inherited check
 * first, then returns 0 on success or a numeric error code. Binary payloads travel as JSON strings
 * through paired String and byte[] setters, and a hex digest getter derives the hash parameter
 * from the same bytes. The two classes that carry bytes trim the payload out of parameter logging
 * and put it back afterwards.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.security.HashFunction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.DocumentItemCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.belvivik.vaultcommon.enumeration.DocumentType;
import com.belvivik.vaultcommon.enumeration.DocumentVersionStatus;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A collection of service requests and supporting services for DocumentItem Service
 */
@ServiceName("DocumentItemService")
@ServicePath("/item")
@Authentication(required = true)
@Version(value = 0.6, supported = 0.6)
public class DocumentItemServiceRequest extends ServiceRequest {

    /**
     * Shared by all nested request classes; it records download range rejections and digest
     * failures.
     */
    private static final Logger logger = LogManager
            .getLogger(DocumentItemServiceRequest.class);

    /**
     * The Document Item Query service request
     */
    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params = {"criteria"})
    public static class Query extends DocumentItemServiceRequest {

        // Criteria and criteriaString form a pair: each setCriteria overload sets one and derives
        // the other, so the object and its JSON stay in step whichever form the caller supplies.
        private DocumentItemCriteria criteria;
        private String criteriaString;

        @Override
        public int validate() {
            // Every validate override runs the inherited check first and returns its code
            // unchanged when nonzero, so base errors take precedence over the checks that follow.
            int ret = super.validate();
            if (ret != 0) {
                return ret;
            }

            // Returns 1005 both for a missing criteria and for one whose document id is null or
            // empty; for example, criteria parsed from JSON that lacks a document id fails here
            // even though the criteria string itself was non-empty.
            return criteria != null && !StringUtil.isNullOrEmpty(criteria.getDocumentId()) ? 0 : 1005;
        }

        public DocumentItemCriteria getCriteria() {
            return criteria;
        }

        public void setCriteria(DocumentItemCriteria criteria) {
            this.criteria = criteria;
            // Serializing here means getCriteriaString, which supplies the criteria parameter,
            // reflects an object that was set directly.
            criteriaString = JsonUtil.toJsonString(criteria);
        }

        /**
         * Return the Criteria in String format.
         *
         * @return criteria in String format
         */
        @ServiceParam(name = "criteria", required = ServiceParam.Required.ALWAYS, allowEmpty = false, validationError = 1005)
        public String getCriteriaString() {
            return criteriaString;
        }

        public void setCriteria(String criteriaString) {
            this.criteriaString = criteriaString;
            // Parsing the string fills criteria so that validate can check its document id; what a
            // malformed string yields depends on JsonUtil.
            this.criteria = JsonUtil.forJsonString(criteriaString, DocumentItemCriteria.class);
        }
    }

    /**
     * The Document Item Download service request
     */
    @RequestType(RequestType.ServiceRequestType.READ)
    @ServicePath("/data")
    @SubServiceId("DATA")
    @Authentication(params = {"itemId", "offset", "length"})
    public static class Download extends DocumentItemServiceRequest {

        // Must match the getter's regex: either 1 to 11 decimal digits, or five hyphen-separated
        // hex groups of 8, 4, 4, 4 and 12 digits; for example, 42 passes while a 12-digit number
        // does not.
        private String itemId;

        // Offset and length are optional: a null value skips its checks in validate.
        private Long offset;

        private Long length;

        @Override
        public int validate() {
            int ret = super.validate();
            if (ret != 0) {
                return ret;
            }

            // Checks run in order and stop at the first failure, so a negative offset returns 3003
            // before length is examined; offset -1 with length 0 therefore reports 3003.
            if (offset != null && offset < 0) {
                logger.warn("Offset cannot be negative.");
                return 3003;
            }

            // Zero and negative lengths both return 3021.
            if (length != null && length <= 0) {
                logger.warn("Size must be positive.");
                return 3021;
            }

            // The upper bound is inclusive: length 524288 passes while 524289 fails. It returns
            // the same 3021 as a non-positive length, so only the log line tells the two failures
            // apart.
            if (length != null && length > 524288L) {
                logger.warn("Length cannot be larger than " + "GOB_SIZE");
                return 3021;
            }

            return 0;
        }

        /**
         * Gets the Item ID
         *
         * @return itemId
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 2003)
        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        /**
         * Returns the Download offset
         *
         * @return offset
         */
        @ServiceParam
        public Long getOffset() {
            return offset;
        }

        public void setOffset(Long offset) {
            this.offset = offset;
        }

        /**
         * Gets the Length to be downloaded
         *
         * @return length
         */
        @ServiceParam
        public Long getLength() {
            return length;
        }

        public void setLength(Long length) {
            this.length = length;
        }

    }

    /**
     * The Document Item Upload service request
     */
    @RequestType(RequestType.ServiceRequestType.CREATE)
    @Authentication(params = {"documentId", "hash",
            "revision", "type", "extension", "description",
            "created", "modified"})
    public static class Upload extends DocumentItemServiceRequest {

        // Uses the same id pattern as Download.itemId but reports 3007 on a mismatch.
        private String documentId;

        // Holds the raw payload; the digest getter and the JSON getter both derive their values
        // from it, so setting it through either setData overload changes both.
        private byte[] data;

        private Integer revision;

        private DocumentType type;

        private String extension;

        private String description;

        private Long created;

        private Long modified;

        @Override
        public int validate() {
            int ret = super.validate();
            if (ret != 0) {
                return ret;
            }

            // An extension is optional, but when present it must pass StringUtil.isValidExtension,
            // or the request fails with 3010 before the payload is checked.
            if (extension != null && !StringUtil.isValidExtension(extension)) {
                return 3010;
            }

            // A null or zero-length payload returns 3006, so an upload of an empty file is
            // rejected.
            return data == null || data.length == 0 ? 3006 : 0;
        }

        @Override
        protected void logParameters(Map<String, Object> params) {
            // A null map means there is nothing to log, and the override returns without calling
            // the inherited logger.
            if (params == null) {
                return;
            }

            // don't want to write the binary parameter into the trace.
            Object obj = params.get("data");
            // Only a present data entry is abbreviated; the cast expects its value to be a String.
            if (obj != null) {
                String dataString = (String) obj;
                // Keeps at most the first 20 characters: a 1000-character JSON payload logs as 20
                // characters plus the suffix, while a 5-character one keeps all 5.
                params.put("data", dataString.substring(0, Math.min(20, dataString.length())) + " ... stripped");
            }

            super.logParameters(params);

            if (obj != null) {
                // Restores the original value so the caller's map is left as it was before
                // logging.
                params.put("data", obj);
            }
        }

        /**
         * Gets the Document ID
         *
         * @return documentId
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 3007)
        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        /**
         * Gets the digest of data in string format
         *
         * @return data digest
         */
        @ServiceParam(name = "hash", required = ServiceParam.Required.ALWAYS, validationError = 3006)
        public String getDataDigest() {
            // Returns the hex form of the HashFunction digest of data, or null when data is null
            // or hashing throws; a failure is logged, not propagated.
            String hash = null;
            try {
                HashFunction hashfunc = new HashFunction();
                if (data != null) {
                    byte[] bytes = hashfunc.hash(data);
                    // StringUtil.getHexString turns the digest bytes into the string supplied as
                    // the hash parameter.
                    hash = StringUtil.getHexString(bytes);
                }
            } catch (Exception e) {
                logger.error("unable to compute auth string. ", e);
            }

            return hash;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        /**
         * Return the binary object in the form of a JSON string.
         *
         * @return data in form of a JSON string
         */
        @ServiceParam(name = "data", required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                validationError = 3006)
        public String getDataString() {
            // The data parameter carries the bytes in JSON form, and setData(String) reverses this
            // conversion.
            return JsonUtil.toJsonString(data);
        }

        public void setData(String dataString) {
            // Parsing replaces data entirely, so a digest computed afterwards covers the decoded
            // bytes.
            this.data = JsonUtil.forJsonString(dataString, byte[].class);
        }

        /**
         * Returns document revision
         *
         * @return revision
         */
        @ServiceParam
        public Integer getRevision() {
            return revision;
        }

        public void setRevision(Integer revision) {
            this.revision = revision;
        }

        /**
         * Gets the document type
         *
         * @return type
         */
        @ServiceParam
        public DocumentType getType() {
            return type;
        }

        public void setType(DocumentType type) {
            this.type = type;
        }

        /**
         * This is more a convenient method to allow passing in string value for the type.
         *
         * @param type type to set
         */
        public void setType(String type) {
            // Converts by name through StringUtil.getEnum, so a string form of the parameter sets
            // the same field as the enum setter.
            this.type = StringUtil.getEnum(DocumentType.class, type);
        }

        /**
         * Gets the document extension
         *
         * @return extension
         */
        @ServiceParam
        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        /**
         * Gets the document description
         *
         * @return description
         */
        @ServiceParam(regex = ".{0,255}")
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns the document created time
         *
         * @return created
         */
        @ServiceParam
        public Long getCreated() {
            return created;
        }

        public void setCreated(Long created) {
            this.created = created;
        }

        /**
         * Returns the document modified time
         *
         * @return modified
         */
        @ServiceParam
        public Long getModified() {
            return modified;
        }

        public void setModified(Long modified) {
            this.modified = modified;
        }

    }

    /**
     * The Document Item Init Upload service request
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @ServicePath("/init")
    @SubServiceId("INIT")
    @Authentication(params = {"documentId", "size", "revision",
            "type", "extension", "created", "modified", "description"})
    public static class InitUpload extends DocumentItemServiceRequest {

        // Same id pattern and 3007 error as Upload.documentId.
        private String documentId;

        // Required by its annotation and checked again in validate, which accepts only a positive
        // value; this request carries no payload, only its declared size.
        private Long size;

        private Integer revision;

        private DocumentType type;

        private String extension;

        private String description;

        private Long created;

        private Long modified;

        @Override
        public int validate() {
            int ret = super.validate();
            if (ret != 0) {
                return ret;
            }

            // Same extension rule as Upload, checked before size, so a bad extension together with
            // size 0 reports 3010.
            if (extension != null && !StringUtil.isValidExtension(extension)) {
                return 3010;
            }

            // A null, zero or negative size returns 3021; size 1 passes.
            return size != null && size > 0 ? 0 : 3021;
        }

        /**
         * Gets the Document ID
         *
         * @return documentId
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 3007)
        public String getDocumentId() {
            return documentId;
        }

        public void setDocumentId(String documentId) {
            this.documentId = documentId;
        }

        /**
         * Gets the size
         *
         * @return size
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, validationError = 3021)
        public Long getSize() {
            return size;
        }

        public void setSize(Long size) {
            this.size = size;
        }

        /**
         * Returns document revision
         *
         * @return revision
         */
        @ServiceParam
        public Integer getRevision() {
            return revision;
        }

        public void setRevision(Integer revision) {
            this.revision = revision;
        }

        /**
         * Gets the document type
         *
         * @return type
         */
        @ServiceParam
        public DocumentType getType() {
            return type;
        }

        public void setType(DocumentType type) {
            this.type = type;
        }

        /**
         * This is more a convenient method to allow passing in string value for the type.
         *
         * @param type type to set
         */
        public void setType(String type) {
            this.type = StringUtil.getEnum(DocumentType.class, type);
        }

        /**
         * Gets the document extension
         *
         * @return extension
         */
        @ServiceParam
        public String getExtension() {
            return extension;
        }

        public void setExtension(String extension) {
            this.extension = extension;
        }

        /**
         * Gets the document description
         *
         * @return description
         */
        @ServiceParam(regex = ".{0,255}")
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns the document created time
         *
         * @return created
         */
        @ServiceParam
        public Long getCreated() {
            return created;
        }

        public void setCreated(Long created) {
            this.created = created;
        }

        /**
         * Returns the document modified time
         *
         * @return modified
         */
        @ServiceParam
        public Long getModified() {
            return modified;
        }

        public void setModified(Long modified) {
            this.modified = modified;
        }

    }

    /**
     * The Document Item Commit Upload service request
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @ServicePath("/commit")
    @SubServiceId("COMMIT")
    @Authentication(params = {"token"})
    public static class CommitUpload extends DocumentItemServiceRequest {

        // The token uses the same digits-or-hex-groups pattern as the item ids, and a mismatch
        // reports 3029.
        private String token;

        /**
         * Gets the token
         *
         * @return token
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 3029)
        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

    }

    /**
     * The Document Item Cancel Upload service request
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @ServicePath("/cancel")
    @SubServiceId("CANCEL")
    @Authentication(params = {"token"})
    public static class CancelUpload extends DocumentItemServiceRequest {

        // Shaped like CommitUpload: the token is the only parameter, and with no validate override
        // only the inherited check and the annotation apply.
        private String token;

        /**
         * Gets the token
         *
         * @return token
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 3029)
        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

    }

    /**
     * The Document Item Token Upload service request
     */
    @RequestType(RequestType.ServiceRequestType.CREATE)
    @ServicePath("/token")
    @SubServiceId("TOKEN")
    @Authentication(params = {"token", "hash",
            "offset"})
    public static class TokenUpload extends DocumentItemServiceRequest {

        // Token, data and offset are all required; the authentication list names hash rather than
        // data, so the digest represents the bytes there.
        private String token;

        private byte[] data;

        private Long offset;

        @Override
        public int validate() {
            int ret = super.validate();
            if (ret != 0) {
                return ret;
            }

            // The payload is checked before the offset, so an empty payload with offset -1 reports
            // 3006.
            if (data == null || data.length == 0) {
                return 3006;
            }

            // Unlike in Download, offset is mandatory here: null or negative returns 3003, while 0
            // is accepted.
            return offset != null && offset >= 0 ? 0 : 3003;
        }

        @Override
        protected void logParameters(Map<String, Object> params) {
            if (params == null) {
                return;
            }

            // don't want to write the binary parameter into the trace.
            Object obj = params.get("data");
            if (obj != null) {
                String dataString = (String) obj;
                // Same trimming as Upload.logParameters: at most 20 characters plus the suffix,
                // with the original restored after the inherited call.
                params.put("data", dataString.substring(0, Math.min(20, dataString.length())) + " ... stripped");
            }

            super.logParameters(params);

            if (obj != null) {
                params.put("data", obj);
            }
        }

        /**
         * Gets the token
         *
         * @return token
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 3029)
        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        /**
         * Gets the digest of data in string format
         *
         * @return data digest
         */
        @ServiceParam(name = "hash", required = ServiceParam.Required.ALWAYS, validationError = 3006)
        public String getDataDigest() {
            // Same digest rule as Upload: the hex HashFunction digest, or null when data is absent
            // or hashing fails.
            String hash = null;
            try {
                HashFunction hashfunc = new HashFunction();
                if (data != null) {
                    byte[] bytes = hashfunc.hash(data);
                    hash = StringUtil.getHexString(bytes);
                }
            } catch (Exception e) {
                logger.error("unable to compute auth string. ", e);
            }

            return hash;
        }

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        /**
         * Return the binary object in the form of a JSON string.
         *
         * @return data in form of a JSON string
         */
        @ServiceParam(name = "data", required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                validationError = 3006)
        public String getDataString() {
            return JsonUtil.toJsonString(data);
        }

        public void setData(String dataString) {
            // Decoding the JSON string replaces data, which also changes what the digest and JSON
            // getters return.
            this.data = JsonUtil.forJsonString(dataString, byte[].class);
        }

        /**
         * Gets the upload offset
         *
         * @return offset
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, validationError = 3003)
        public Long getOffset() {
            return offset;
        }

        public void setOffset(Long offset) {
            this.offset = offset;
        }

    }

    /**
     * The Document Item Update service request
     */
    @RequestType(RequestType.ServiceRequestType.UPDATE)
    @SubServiceId("ITEM")
    @Authentication(params = {"itemId", "status", "description"})
    public static class Update extends DocumentItemServiceRequest {

        // Same id pattern and 2003 error as Download.itemId.
        private String itemId;

        // May arrive as an enum or, through setStatus(String), by name.
        private DocumentVersionStatus status;

        private String description;

        @Override
        public int validate() {
            int ret = super.validate();
            if (ret != 0) {
                return ret;
            }

            // Status and description are each optional, but a request with neither returns 1005;
            // setting only a description, for instance, passes.
            return status != null || description != null ? 0 : 1005;
        }

        /**
         * Gets the Item ID
         *
         * @return itemId
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 2003)
        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        /**
         * Gets the status
         *
         * @return status
         */
        @ServiceParam
        public DocumentVersionStatus getStatus() {
            return status;
        }

        public void setStatus(DocumentVersionStatus status) {
            this.status = status;
        }

        /**
         * This is more a convenient method to allow passing in string value for the status.
         *
         * @param status status to set
         */
        public void setStatus(String status) {
            // Converts by name through StringUtil.getEnum, letting a string status reach the same
            // field as the enum setter.
            this.status = StringUtil.getEnum(DocumentVersionStatus.class, status);
        }

        /**
         * Gets the description
         *
         * @return description
         */
        @ServiceParam
        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

    }

    /**
     * The Document Item Remove service request
     */
    @RequestType(RequestType.ServiceRequestType.DELETE)
    @Authentication(params = {"itemId"})
    public static class Remove extends DocumentItemServiceRequest {

        // The item id is the only parameter; with no validate override, the annotation's id
        // pattern and its 2003 error are the only checks shown.
        private String itemId;

        /**
         * Gets the Item ID
         *
         * @return itemId
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false,
                regex = "^\\d{1,11}$|^[\\da-fA-F]{8}(-[\\da-fA-F]{4}){3}-[\\da-fA-F]{12}$", validationError = 2003)
        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

    }

}
