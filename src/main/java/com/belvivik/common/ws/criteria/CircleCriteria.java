/*
 * Holds the filters for listing circles, adding name, user, role, company id, parent circle id,
 * status, type and registered fields to ListCriteria. Every filter is a plain String with a getter
 * and setter. Typed values such as status, type or a registered flag therefore arrive as text, and
 * this class checks none of them.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of circles.
 *
 */
public class CircleCriteria extends ListCriteria
{
    private String name;
    private String user;
    private String role;
    private String companyId;
    private String parentCircleId;
    /**
     * Kept as free text like circleType below, so any enum-style value is passed on unconverted.
     */
    private String circleStatus;
    private String circleType;
    private String registered;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getRole()
    {
        return role;
    }

    public void setRole(String role)
    {
        this.role = role;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getParentCircleId()
    {
        return parentCircleId;
    }

    public void setParentCircleId(String parentCircleId)
    {
        this.parentCircleId = parentCircleId;
    }

    public String getCircleStatus()
    {
        return circleStatus;
    }

    public void setCircleStatus(String circleStatus)
    {
        this.circleStatus = circleStatus;
    }

    public String getCircleType()
    {
        return circleType;
    }

    public void setCircleType(String circleType)
    {
        this.circleType = circleType;
    }

    public String getRegistered()
    {
        return registered;
    }

    public void setRegistered(String registered)
    {
        this.registered = registered;
    }
}
