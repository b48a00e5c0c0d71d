package com.belvivik.common.ws.report;

import java.util.Date;

/**
 * A class representing a report data point: daily bandwidth usage.
 *
 */
public class UsageDailyBandwidthRecord
{
    public Double usage;
    public Date timestamp;
}
