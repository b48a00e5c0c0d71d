package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: a most viewed document.
 *
 */
public class UsageTopViewedDocumentRecord
{
    public String documentName;
    public Long noOfViews;

    public UsageTopViewedDocumentRecord()
    {
    }

    public UsageTopViewedDocumentRecord(String documentName, Long noOfViews)
    {
        this.documentName = documentName;
        this.noOfViews = noOfViews;
    }

    public String getDocumentName()
    {
        return documentName;
    }

    public Long getNoOfViews()
    {
        return noOfViews;
    }
}
