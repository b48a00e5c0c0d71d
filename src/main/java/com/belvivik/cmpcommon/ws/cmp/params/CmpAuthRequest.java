/*
 * Authentication request whose constructor fixes the request type to AUTH. Timestamp, OTP, nonce
 * and method are kept as bundle entries under the P_ constants rather than as fields. @JsonIgnore
 * stops Jackson from treating these accessors as extra properties. The numeric getters pass 0 as
 * the fallback value.
 */
package com.belvivik.cmpcommon.ws.cmp.params;

import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class CmpAuthRequest extends CmpRequest
{
	public static final String P_TIMESTAMP = "timestamp";
	public static final String P_OTP = "otp";
	public static final String P_NONCE = "nonce";
	public static final String P_METHOD = "method";

	public CmpAuthRequest()
	{
		super(CmpRequestType.AUTH);
	}

	@JsonIgnore
	public void setTimestamp(long timestamp)
	{
		set(P_TIMESTAMP, timestamp);
	}

	@JsonIgnore
	public long getTimestamp()
	{
		return getLong(P_TIMESTAMP, 0L);
	}

	@JsonIgnore
	public void setOtp(long otp)
	{
		set(P_OTP, otp);
	}

	@JsonIgnore
	public long getOtp()
	{
		return getLong(P_OTP, 0L);
	}

	@JsonIgnore
	public void setNonce(String nonce)
	{
		set(P_NONCE, nonce);
	}

	@JsonIgnore
	public String getNonce()
	{
		return getString(P_NONCE);
	}

	@JsonIgnore
	public void setMethod(CmpAuthMethod method)
	{
		set(P_METHOD, method);
	}

	@JsonIgnore
	public CmpAuthMethod getMethod()
	{
		return get(P_METHOD, CmpAuthMethod.class);
	}
}
