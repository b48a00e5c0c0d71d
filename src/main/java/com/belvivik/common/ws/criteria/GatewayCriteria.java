package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of gateways.
 *
 */
public class GatewayCriteria extends ListCriteria
{
}
