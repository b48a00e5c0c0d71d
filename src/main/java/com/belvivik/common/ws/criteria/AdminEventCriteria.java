package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of admin events.
 *
 */
public class AdminEventCriteria extends EventCriteria
{
}
