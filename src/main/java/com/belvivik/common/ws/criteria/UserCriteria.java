/*
 * Filters for user lists on top of ListCriteria paging: username, company, circle and status, with
 * includeSubCircles as a flag stored beside circleId.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of users.
 *
 */
public class UserCriteria extends ListCriteria
{
    private String username;
    private String companyId;
    private String circleId;
    /**
     * A boxed Boolean with three states: true, false, or null if never set. The class does not
     * require circleId to be set when this is.
     */
    private Boolean includeSubCircles;
    /**
     * Status is free text; no set of allowed values is enforced.
     */
    private String status;

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getCircleId()
    {
        return circleId;
    }

    public void setCircleId(String circleId)
    {
        this.circleId = circleId;
    }

    public Boolean getIncludeSubCircles()
    {
        return includeSubCircles;
    }

    public void setIncludeSubCircles(Boolean includeSubCircles)
    {
        this.includeSubCircles = includeSubCircles;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }
}
