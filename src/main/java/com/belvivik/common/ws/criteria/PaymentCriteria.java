package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of payments.
 *
 */
public class PaymentCriteria extends ListCriteria
{
}
