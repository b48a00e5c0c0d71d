package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: a user with the most logins.
 *
 */
public class UsageTopUserLoginRecord
{
    public String userName;
    public Long noOfLogins;

    public UsageTopUserLoginRecord()
    {
    }

    public UsageTopUserLoginRecord(String userName, Long noOfLogins)
    {
        this.userName = userName;
        this.noOfLogins = noOfLogins;
    }

    public String getUserName()
    {
        return userName;
    }

    public Long getNoOfLogins()
    {
        return noOfLogins;
    }
}
