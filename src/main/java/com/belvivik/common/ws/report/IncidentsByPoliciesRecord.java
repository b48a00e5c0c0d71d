package com.belvivik.common.ws.report;

/**
 * A class representing a report data point: incident count per policy.
 *
 */
public class IncidentsByPoliciesRecord
{
    public String policyId;
    public String policyName;
    public Long count;
}
