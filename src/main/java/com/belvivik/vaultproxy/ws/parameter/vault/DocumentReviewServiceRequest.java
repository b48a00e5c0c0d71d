/*
 * Defines the request objects for a document review service: a query by JSON criteria, creation of
 * a review on an item with a status, review text and signature, and deletion of a review named in
 * the URL path. Each nested class extends the outer class and exposes its parameters through
 * annotated getters. None overrides validate, so the annotations are the only checks shown.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.DocumentReviewCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

/**
 * A collection of service requests and supporting services for DocumentReview Service
 */
@ServiceName("DocumentReviewService")
@ServicePath("/review")
@Version(0.6)
@Authentication(required = true)
public class DocumentReviewServiceRequest extends ServiceRequest {

    /**
     * The Document Review Query service request.
     */
    @RequestType(RequestType.ServiceRequestType.READ)
    @Authentication(params = {"criteria"})
    public static class Query extends DocumentReviewServiceRequest {

        // The two setCriteria overloads keep criteria and criteriaString in step, whichever form
        // arrives.
        private DocumentReviewCriteria criteria;
        private String criteriaString;

        public DocumentReviewCriteria getCriteria() {
            return criteria;
        }

        public void setCriteria(DocumentReviewCriteria criteria) {
            this.criteria = criteria;
            // Serializing keeps getCriteriaString, which supplies the criteria parameter, in line
            // with an object that was set directly.
            criteriaString = JsonUtil.toJsonString(criteria);
        }

        /**
         * Returns the CRITERIA in JSON String format.
         *
         * @return JSON encoded of CRITERIA
         */
        @ServiceParam(name = "criteria", allowEmpty = false, required = ServiceParam.Required.ALWAYS)
        public String getCriteriaString() {
            return criteriaString;
        }

        public void setCriteria(String criteriaString) {
            this.criteriaString = criteriaString;
            // Unlike the item query, no validate override inspects the parsed criteria, so only
            // the non-empty string requirement applies.
            this.criteria = JsonUtil.forJsonString(criteriaString, DocumentReviewCriteria.class);
        }
    }

    /**
     * The Document Review Create service request.
     */
    @RequestType(RequestType.ServiceRequestType.CREATE)
    @Authentication(params = {"itemId", "status", "review", "signature"})
    public static class Create extends DocumentReviewServiceRequest {

        // The fields are protected rather than private, so subclasses can read them directly.
        protected String itemId;
        protected String status;
        protected String review;
        // Exposed as the signature parameter through getReviewSignature and setReviewSignature,
        // not through accessors named after the field.
        protected String reviewSig;

        /**
         * Gets itemId
         *
         * @return itemId
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false, validationError = 3007)
        public String getItemId() {
            return itemId;
        }

        public void setItemId(String itemId) {
            this.itemId = itemId;
        }

        /**
         * Gets Document Review Status
         *
         * @return status
         */
        @ServiceParam(required = ServiceParam.Required.ALWAYS, validationError = 4002)
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /**
         * Gets Document Review
         *
         * @return review
         */
        @ServiceParam
        public String getReview() {
            return review;
        }

        public void setReview(String review) {
            this.review = review;
        }

        /**
         * Gets review signature
         *
         * @return signature
         */
        @ServiceParam(name = "signature", required = ServiceParam.Required.ALWAYS,  validationError = 3006)
        public String getReviewSignature() {
            return reviewSig;
        }

        public void setReviewSignature(String signature) {
            reviewSig = signature;
        }
    }

    /**
     * The Document Review Delete service request.
     */
    @RequestType(RequestType.ServiceRequestType.DELETE)
    @ServicePath("/{reviewId}")
    @Authentication(params = {"reviewId"})
    public static class Delete extends DocumentReviewServiceRequest {

        // Filled from the path segment in /{reviewId}, since its getter is annotated with the PATH
        // parameter type; validation failures report 2003.
        protected String reviewId;

        /**
         * Gets reviewId
         *
         * @return reviewId
         */
        @ServiceParam(type = ServiceParam.Type.PATH, validationError = 2003)
        public String getReviewId() {
            return reviewId;
        }

        public void setReviewId(String reviewId) {
            this.reviewId = reviewId;
        }
    }


}
