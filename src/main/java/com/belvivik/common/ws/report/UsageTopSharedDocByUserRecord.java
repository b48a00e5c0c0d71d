package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: a document shared with the most users.
 *
 */
public class UsageTopSharedDocByUserRecord
{
    public String documentName;
    public Double noOfSharedUsers;

    public UsageTopSharedDocByUserRecord()
    {
    }

    public UsageTopSharedDocByUserRecord(String documentName, Double noOfSharedUsers)
    {
        this.documentName = documentName;
        this.noOfSharedUsers = noOfSharedUsers;
    }

    public String getDocumentName()
    {
        return documentName;
    }

    public Double getNoOfSharedUsers()
    {
        return noOfSharedUsers;
    }
}
