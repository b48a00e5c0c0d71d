package com.belvivik.common.ws.report;

import java.util.Date;

/**
 * A class representing a report data point: incident count per time unit.
 *
 */
public class IncidentTimeTrendRecord
{
    public Long count;
    public Date timestamp;
}
