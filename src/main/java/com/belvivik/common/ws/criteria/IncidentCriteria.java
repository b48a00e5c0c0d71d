package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of incidents.
 *
 */
public class IncidentCriteria extends ListCriteria
{
}
