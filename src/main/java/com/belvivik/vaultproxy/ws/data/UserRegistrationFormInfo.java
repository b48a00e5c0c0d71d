/*
 * Carries the text fields of a user registration form as an EntityInfo, exposed only through
 * getters with no checks in this class. The circle is a plain string here, not a CircleInfo as in
 * ResourceAccessInfo.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;

public class UserRegistrationFormInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String department;
    private String circle;
    private String email;
    private String phoneNumber;
    private String description;

    public String getFirstName()
    {
        return firstName;
    }
    public String getLastName()
    {
        return lastName;
    }
    public String getTitle()
    {
        return title;
    }
    public String getCompany()
    {
        return company;
    }
    public String getDepartment()
    {
        return department;
    }
    public String getCircle()
    {
        return circle;
    }
    public String getEmail()
    {
        return email;
    }
    public String getPhoneNumber()
    {
        return phoneNumber;
    }
    public String getDescription()
    {
        return description;
    }
}
