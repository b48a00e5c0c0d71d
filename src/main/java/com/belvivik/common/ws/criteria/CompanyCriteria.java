package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of companies.
 *
 */
public class CompanyCriteria extends ListCriteria
{
}
