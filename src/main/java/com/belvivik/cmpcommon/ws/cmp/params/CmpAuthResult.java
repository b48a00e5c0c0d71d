/*
 * Authentication response that adds bundle entries to the error code and message from CmpResult.
 * The entries are token acceptance, the session token and its id, the user's first name, last name
 * and email, and a free-form details map. addDetail merges single entries into that map through
 * getDetails and setDetails.
 */
package com.belvivik.cmpcommon.ws.cmp.params;

import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.Map;

public class CmpAuthResult extends CmpResult
{
	public static String P_TOKEN_ACCEPTED = "tokenAccepted";
	public static String P_SESSION_TOKEN_ID = "sessionTokenId";
	public static String P_SESSION_TOKEN = "sessionToken";
	public static String P_FIRST_NAME = "firstName";
	public static String P_LAST_NAME = "lastName";
	public static String P_EMAIL = "email";
	public static String P_DETAILS = "details";

	@JsonIgnore
	public boolean isTokenAccepted()
	{
		return getBoolean(P_TOKEN_ACCEPTED, false);
	}

	/**
	 * The flag is stored as the string "true" or "false", and isTokenAccepted reads it back with
	 * false as the fallback.
	 */
	@JsonIgnore
	public void setTokenAccepted(boolean tokenAccepted)
	{
		set(P_TOKEN_ACCEPTED, Boolean.toString(tokenAccepted));
	}

	@JsonIgnore
	public String getSessionTokenId()
	{
		return getString(P_SESSION_TOKEN_ID);
	}

	@JsonIgnore
	public void setSessionTokenId(String sessionTokenId)
	{
		set(P_SESSION_TOKEN_ID, sessionTokenId);
	}

	@JsonIgnore
	public String getSessionToken()
	{
		return getString(P_SESSION_TOKEN);
	}

	@JsonIgnore
	public void setSessionToken(String sessionToken)
	{
		set(P_SESSION_TOKEN, sessionToken);
	}

	@JsonIgnore
	public String getFirstName()
	{
		return getString(P_FIRST_NAME);
	}

	@JsonIgnore
	public void setFirstName(String firstName)
	{
		set(P_FIRST_NAME, firstName);
	}

	@JsonIgnore
	public String getLastName()
	{
		return getString(P_LAST_NAME);
	}

	@JsonIgnore
	public void setLastName(String lastName)
	{
		set(P_LAST_NAME, lastName);
	}

	@JsonIgnore
	public String getEmail()
	{
		return getString(P_EMAIL);
	}

	@JsonIgnore
	public void setEmail(String email)
	{
		set(P_EMAIL, email);
	}

	@JsonIgnore
	public Map<String, Object> getDetails()
	{
		return getMap(P_DETAILS);
	}

	@JsonIgnore
	public void setDetails(Map<String, Object> details)
	{
		set(P_DETAILS, details);
	}

	public void addDetail(String key, Object val)
	{
		// A null or empty key, or a null value, is dropped silently and the map stays as it was.
		if (StringUtil.isNullOrEmpty(key) || val == null)
		{
			return;
		}
		Map<String, Object> details = getDetails();
		// With no details yet, a fresh HashMap starts the map. For example, addDetail("role",
		// "admin") on a new result yields {role=admin}, and a later call with the same key
		// overwrites that value.
		if (details == null)
		{
			details = new HashMap<String, Object>();
		}
		details.put(key, val);
		// Writing the map back stores a newly created map in the bundle, and it does so whether or
		// not getDetails returned a live reference.
		setDetails(details);
	}
}
