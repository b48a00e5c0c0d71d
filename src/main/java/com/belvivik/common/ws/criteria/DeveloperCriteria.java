package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of developer keys.
 *
 */
public class DeveloperCriteria extends ListCriteria
{
}
