/*
 * Base filter bean for event queries, extended by DocumentEventCriteria. It adds actor and origin
 * filters to the inherited id, offset, limit, orderBy and ascending, and stores every value as a
 * nullable String exactly as given.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing the base search criteria for querying a list of events.
 *
 */
public class EventCriteria extends ListCriteria
{
    private String userId;
    private String username;
    private String companyId;
    private String endpointId;
    /**
     * Kept as text; no address format is checked here.
     */
    private String ipAddr;
    private String assetTag;
    /**
     * A String, not a Date, so the class does no parsing or range checking, and any date format is
     * carried through unchanged.
     */
    private String date;
    /**
     * Status and type are free text here; the class does not restrict them to any set of values.
     */
    private String status;
    private String type;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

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

    public String getEndpointId()
    {
        return endpointId;
    }

    public void setEndpointId(String endpointId)
    {
        this.endpointId = endpointId;
    }

    public String getIpAddr()
    {
        return ipAddr;
    }

    public void setIpAddr(String ipAddr)
    {
        this.ipAddr = ipAddr;
    }

    public String getAssetTag()
    {
        return assetTag;
    }

    public void setAssetTag(String assetTag)
    {
        this.assetTag = assetTag;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
