package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: incident count per circle.
 *
 */
public class IncidentByCirclesRecord
{
    public String circleId;
    public String circleName;
    public Long count;
}
