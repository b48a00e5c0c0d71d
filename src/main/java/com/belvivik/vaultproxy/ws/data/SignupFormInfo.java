/*
 * Carries the text fields of a sign-up form as an EntityInfo. They are exposed only through
 * getters, with no checks or defaults in this class, so any field that was never filled reads as
 * null.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;

public class SignupFormInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String title;
    private String company;
    private String email;
    private String phone;
    private String address;
    private String description;

    public String getName()
    {
        return name;
    }
    public String getTitle()
    {
        return title;
    }
    public String getCompany()
    {
        return company;
    }
    public String getEmail()
    {
        return email;
    }
    public String getPhone()
    {
        return phone;
    }
    public String getAddress()
    {
        return address;
    }
    public String getDescription()
    {
        return description;
    }
}
