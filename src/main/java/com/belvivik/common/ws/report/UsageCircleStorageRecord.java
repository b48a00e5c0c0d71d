/*
 * Data point for circle storage usage: a usage amount, the circle's id and name and a timestamp.
 * ReportParam registers it under the code usc, which needs only companyId.
 */
package com.belvivik.common.ws.report;

import java.util.Date;

public class UsageCircleStorageRecord
{
    public Double usage;
    public String circleId;
    public String circleName;
    public Date timestamp;

    /**
     * Leaves every field null; values can then come through the setters or by assigning the public
     * fields directly.
     */
    public UsageCircleStorageRecord()
    {
    }

    public UsageCircleStorageRecord(Double usage, String circleId, String circleName, Date timestamp)
    {
        this.usage = usage;
        this.circleId = circleId;
        this.circleName = circleName;
        this.timestamp = timestamp;
    }

    public Double getUsage()
    {
        return usage;
    }

    public void setUsage(Double usage)
    {
        this.usage = usage;
    }

    public String getCircleId()
    {
        return circleId;
    }

    public void setCircleId(String circleId)
    {
        this.circleId = circleId;
    }

    public String getCircleName()
    {
        return circleName;
    }

    public void setCircleName(String circleName)
    {
        this.circleName = circleName;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }
}
