/*
 * Serializable bill entity holding user and company ids, a list of bill items, and the resolved
 * UserInfo and CompanyInfo objects. The ids and items have only getters, while user and company
 * have setters so they can be attached after loading. items starts as an empty LinkedList, so a
 * bill with no items gives an empty list rather than null.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;

import java.util.LinkedList;
import java.util.List;

/** A bill of a user or company; its items, user and company are joined in from the query result. */
public class BillInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String userId;
    private String companyId;
    private List<BillItemInfo> items = new LinkedList<>();
    private UserInfo user;
    private CompanyInfo company;

    public String getUserId()
    {
        return userId;
    }
    public String getCompanyId()
    {
        return companyId;
    }
    public List<BillItemInfo> getItems()
    {
        return items;
    }
    public UserInfo getUser()
    {
        return user;
    }
    public void setUser(UserInfo user)
    {
        this.user = user;
    }
    public CompanyInfo getCompany()
    {
        return company;
    }
    public void setCompany(CompanyInfo company)
    {
        this.company = company;
    }
}
