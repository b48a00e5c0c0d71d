package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of user registration forms.
 *
 */
public class UserRegistrationFormCriteria extends ListCriteria
{
}
