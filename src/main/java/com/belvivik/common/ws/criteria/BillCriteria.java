package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of bills.
 *
 */
public class BillCriteria extends ListCriteria
{
}
