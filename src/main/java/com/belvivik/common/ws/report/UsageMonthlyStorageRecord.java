package com.belvivik.common.ws.report;

import java.util.Date;

/**
 * A class representing a report data point: monthly storage usage.
 *
 */
public class UsageMonthlyStorageRecord
{
    public Double usage;
    public Date timestamp;
}
