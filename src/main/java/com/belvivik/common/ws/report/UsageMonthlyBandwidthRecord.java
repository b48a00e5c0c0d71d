package com.belvivik.common.ws.report;

import java.util.Date;

/**
 * A class representing a report data point: monthly bandwidth usage.
 *
 */
public class UsageMonthlyBandwidthRecord
{
    public Double usage;
    public Date timestamp;
}
