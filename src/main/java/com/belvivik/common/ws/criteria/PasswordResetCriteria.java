package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of password resets.
 *
 */
public class PasswordResetCriteria extends ListCriteria
{
}
