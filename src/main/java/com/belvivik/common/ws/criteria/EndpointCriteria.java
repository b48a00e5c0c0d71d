package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of endpoints.
 *
 */
public class EndpointCriteria extends ListCriteria
{
    private String user;

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }
}
