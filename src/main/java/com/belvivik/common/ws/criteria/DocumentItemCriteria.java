package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of document items.
 *
 */
public class DocumentItemCriteria extends ListCriteria
{
    private String documentId;
    private String status;

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
