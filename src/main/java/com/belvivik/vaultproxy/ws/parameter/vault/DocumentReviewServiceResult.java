package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.DocumentReviewInfo;

import java.util.List;
import java.util.Map;

/**
 * A collection of service results for DocumentReview Service calls
 *
 */
public class DocumentReviewServiceResult extends ServiceResult {

    /**
     * Service result for DocumentReview Query Service
     *
     */
    public static class Query extends DocumentReviewServiceResult {

        public Long total;

        public List<DocumentReviewInfo> list;

        public Map<String, UserInfo> reviewers;

        public Map<String, DocumentItemInfo> items;

        /**
         * Attaches the reviewer and item looked up by id to each review in the list.
         */
        public void merge() {
            if (list == null) {
                return;
            }

            for (DocumentReviewInfo info : list) {
                if (reviewers != null) {
                    info.setReviewer(reviewers.get(info.getReviewerId()));
                }

                if (items != null) {
                    info.setItem(items.get(info.getItemId()));
                }
            }
        }
    }

    /**
     * Service result for DocumentReview Create Service
     *
     */
    public static class Create extends DocumentReviewServiceResult {


        public DocumentReviewInfo info;

    }

    /**
     * Service result for DocumentReview Delete Service
     *
     */
    public static class Delete extends DocumentReviewServiceResult {
    }



}
