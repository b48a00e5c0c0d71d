/*
 * Result base that holds an error code and message as bundle entries, with 0 passed as the
 * fallback when no code is set.
 */
package com.belvivik.cmpcommon.ws.cmp.params;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class CmpResult extends CmpParamBase
{
	public static final String P_ERROR_CODE = "errorCode";
	public static final String P_ERROR_MESSAGE = "errorMessage";

	@JsonIgnore
	public int getErrorCode()
	{
		return getInt(P_ERROR_CODE, 0);
	}

	@JsonIgnore
	public void setErrorCode(int errorCode)
	{
		set(P_ERROR_CODE, errorCode);
	}

	@JsonIgnore
	public String getErrorMessage()
	{
		return getString(P_ERROR_MESSAGE);
	}

	@JsonIgnore
	public void setErrorMessage(String errorMessage)
	{
		set(P_ERROR_MESSAGE, errorMessage);
	}
}
