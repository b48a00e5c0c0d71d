package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of user events.
 *
 */
public class UserEventCriteria extends EventCriteria
{
    private String circle;

    public String getCircle()
    {
        return circle;
    }

    public void setCircle(String circle)
    {
        this.circle = circle;
    }
}
