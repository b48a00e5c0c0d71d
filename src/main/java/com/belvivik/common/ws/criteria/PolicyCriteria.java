package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of policies.
 *
 */
public class PolicyCriteria extends ListCriteria
{
}
