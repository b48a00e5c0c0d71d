package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of key requests.
 *
 */
public class KeyRequestCriteria extends ListCriteria
{
}
