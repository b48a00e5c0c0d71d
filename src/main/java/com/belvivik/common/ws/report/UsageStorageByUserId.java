/*
 * Data point for per-user storage: a BigInteger usage amount with a SQL Timestamp. ReportParam
 * registers it under code usi, whose only required parameter is userId.
 */
package com.belvivik.common.ws.report;

import java.math.BigInteger;
import java.sql.Timestamp;

/**
 * A class representing a data point for user storage report data.
 *
 */
public class UsageStorageByUserId
{
    public BigInteger usage;
    public Timestamp timestamp;

    /**
     * Leaves both fields null until set.
     */
    public UsageStorageByUserId()
    {
    }

    public UsageStorageByUserId(BigInteger usage, Timestamp timestamp)
    {
        this.usage = usage;
        this.timestamp = timestamp;
    }

    public BigInteger getUsage()
    {
        return usage;
    }

    public void setUsage(BigInteger usage)
    {
        this.usage = usage;
    }

    public Timestamp getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp)
    {
        this.timestamp = timestamp;
    }
}
