/*
 * Carries the filters for a license search on top of ListCriteria: item, certificate, user and
 * endpoint identifiers plus an infoOnly flag, all optional and exposed through plain getters and
 * setters with no derived values.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing the base search criteria for querying a list of licenses or license related data.
 *
 */
public class LicenseCriteria extends ListCriteria
{
    private String itemId;
    private String certId;
    private String user;
    private String endpointId;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    private Boolean infoOnly;

    public String getItemId()
    {
        return itemId;
    }

    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }

    public String getCertId()
    {
        return certId;
    }

    public void setCertId(String certId)
    {
        this.certId = certId;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getEndpointId()
    {
        return endpointId;
    }

    public void setEndpointId(String endpointId)
    {
        this.endpointId = endpointId;
    }

    public Boolean getInfoOnly()
    {
        return infoOnly;
    }

    public void setInfoOnly(Boolean infoOnly)
    {
        this.infoOnly = infoOnly;
    }
}
