package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of options.
 *
 */
public class OptionCriteria extends ListCriteria
{
    private String name;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
}
