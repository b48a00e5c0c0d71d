package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of products.
 *
 */
public class ProductCriteria extends ListCriteria
{
}
