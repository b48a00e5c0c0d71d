package com.belvivik.common.ws.report;

import java.util.Date;

/**
 * A class representing a report data point: daily storage usage.
 *
 */
public class UsageDailyStorageRecord
{
    public Double usage;
    public Date timestamp;
}
