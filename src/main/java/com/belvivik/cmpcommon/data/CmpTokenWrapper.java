/*
 * JSON-mapped carrier for a token and the gateway, system and user it belongs to. Jackson uses the
 * one-letter names c, s, u and t on both getters and setters. Renaming a Java property therefore
 * leaves the wire format alone, but changing a letter breaks reading of data already encoded.
 */
package com.belvivik.cmpcommon.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CmpTokenWrapper
{
	private String gatewayCode;
	private String systemId;
	private String userId;
	/**
	 * Jackson writes this byte array as a Base64 string.
	 */
	private byte[] token;

	@JsonProperty("c")
	public String getGatewayCode()
	{
		return gatewayCode;
	}

	@JsonProperty("c")
	public void setGatewayCode(String gatewayCode)
	{
		this.gatewayCode = gatewayCode;
	}

	@JsonProperty("s")
	public String getSystemId()
	{
		return systemId;
	}

	@JsonProperty("s")
	public void setSystemId(String systemId)
	{
		this.systemId = systemId;
	}

	@JsonProperty("u")
	public String getUserId()
	{
		return userId;
	}

	@JsonProperty("u")
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	@JsonProperty("t")
	public byte[] getToken()
	{
		return token;
	}

	@JsonProperty("t")
	public void setToken(byte[] token)
	{
		this.token = token;
	}
}
