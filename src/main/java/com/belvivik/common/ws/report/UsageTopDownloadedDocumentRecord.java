/*
 * One row of a most-downloaded report: a document name and its download count. Both can be set
 * through the two-argument constructor or directly through the public fields.
 */
package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: a most downloaded document.
 *
 */
public class UsageTopDownloadedDocumentRecord
{
    public String documentName;
    public Long noOfDownloads;

    /**
     * Leaves both fields null until they are assigned.
     */
    public UsageTopDownloadedDocumentRecord()
    {
    }

    public UsageTopDownloadedDocumentRecord(String documentName, Long noOfDownloads)
    {
        this.documentName = documentName;
        this.noOfDownloads = noOfDownloads;
    }

    public String getDocumentName()
    {
        return documentName;
    }

    public Long getNoOfDownloads()
    {
        return noOfDownloads;
    }
}
