/*
 * Filters for signup-form lists on top of ListCriteria paging; each of the five fields is a
 * nullable String stored exactly as set.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of signup forms.
 *
 */
public class SignupFormCriteria extends ListCriteria
{
    private String company;
    /**
     * The date is plain text, with no parsing here.
     */
    private String date;
    private String status;
    /**
     * The signup service can be named by id or by name; the two fields are independent, so setting
     * one neither clears nor fills the other.
     */
    private String signupServiceId;
    private String signupServiceName;

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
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

    public String getSignupServiceId()
    {
        return signupServiceId;
    }

    public void setSignupServiceId(String signupServiceId)
    {
        this.signupServiceId = signupServiceId;
    }

    public String getSignupServiceName()
    {
        return signupServiceName;
    }

    public void setSignupServiceName(String signupServiceName)
    {
        this.signupServiceName = signupServiceName;
    }
}
