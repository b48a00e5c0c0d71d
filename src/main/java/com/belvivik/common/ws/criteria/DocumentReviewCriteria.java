package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of document reviews.
 *
 */
public class DocumentReviewCriteria extends ListCriteria
{
    private String documentId;

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }
}
