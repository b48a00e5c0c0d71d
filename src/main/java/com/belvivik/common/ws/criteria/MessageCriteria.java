package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of messages.
 *
 */
public class MessageCriteria extends ListCriteria
{
}
