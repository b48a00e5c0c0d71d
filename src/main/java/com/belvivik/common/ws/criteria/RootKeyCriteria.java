/*
 * Filters for listing company root keys, on top of ListCriteria paging: companyId, status, and the
 * validFrom and expiry bounds, all nullable Strings.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of company root keys.
 *
 */
public class RootKeyCriteria extends ListCriteria
{
    private String companyId;
    private String status;
    /**
     * The validity bounds are Strings, so this class neither parses them nor checks that validFrom
     * comes before expiry.
     */
    private String validFrom;
    private String expiry;

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getValidFrom()
    {
        return validFrom;
    }

    public void setValidFrom(String validFrom)
    {
        this.validFrom = validFrom;
    }

    public String getExpiry()
    {
        return expiry;
    }

    public void setExpiry(String expiry)
    {
        this.expiry = expiry;
    }
}
