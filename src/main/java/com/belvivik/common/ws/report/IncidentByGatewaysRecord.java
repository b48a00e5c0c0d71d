package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: incident count per gateway.
 *
 */
public class IncidentByGatewaysRecord
{
    public String gatewayId;
    public String gatewayName;
    public Long count;
}
