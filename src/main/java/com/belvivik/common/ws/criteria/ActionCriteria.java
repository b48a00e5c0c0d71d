package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of actions.
 *
 */
public class ActionCriteria extends ListCriteria
{
}
