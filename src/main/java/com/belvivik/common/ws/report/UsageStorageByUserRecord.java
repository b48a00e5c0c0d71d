package com.belvivik.common.ws.report;

import java.util.Date;

/**
 * A class representing a report data point: storage usage per user.
 *
 */
public class UsageStorageByUserRecord
{
    public Double usage;
    public String userId;
    public String userName;
    public Date timestamp;
}
