package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of sync branches.
 *
 */
public class SyncBranchCriteria extends ListCriteria
{
    private String companyId;

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }
}
