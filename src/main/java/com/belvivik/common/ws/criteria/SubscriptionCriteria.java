package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of subscriptions.
 *
 */
public class SubscriptionCriteria extends ListCriteria
{
    private String customerType;

    public String getCustomerType()
    {
        return customerType;
    }

    public void setCustomerType(String customerType)
    {
        this.customerType = customerType;
    }
}
