/*
 * Base request whose parameters live in bundle entries, with computeSignature deriving a hex HMAC
 * over them. The message starts with the string values of whichever AUTH_PARAMS keys are present,
 * joined in that array's order. The encrypted payload follows if there is one, and the token is
 * passed to simpleHmac with the message. Signature, password and gateway id are outside
 * AUTH_PARAMS, so setting them after signing leaves the signature unchanged.
 */
package com.belvivik.cmpcommon.ws.cmp.params;

import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.DHKeyInfo;
import com.belvivik.common.util.StringUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;

import org.bouncycastle.util.Arrays;

public class CmpRequest extends CmpParamBase
{
	public static final String P_GATEWAY = "gateway";
	public static final String P_GATEWAY_ID = "gatewayId";
	public static final String P_SESSION_TOKEN_ID = "sessionTokenId";
	public static final String P_SYSTEM_ID = "systemId";
	public static final String P_USER_ID = "userId";
	public static final String P_TYPE = "type";
	public static final String P_DH_PUB_KEY = "dhPubKey";
	public static final String P_SIGNATURE = "signature";
	public static final String P_PASSWORD = "password";

	/**
	 * Signer and verifier must join these keys in the same order for signatures to match. With
	 * only gateway "g1" and user id "u7" present, the prefix is "g1u7".
	 */
	private final String[] AUTH_PARAMS = new String[] { P_GATEWAY, P_SESSION_TOKEN_ID, P_SYSTEM_ID, P_USER_ID, P_DH_PUB_KEY, P_TYPE };

	public CmpRequest()
	{
	}

	public CmpRequest(CmpRequestType type)
	{
		setType(type);
	}

	public String computeSignature(String token)
	{
		// An empty token is rejected up front, before any hashing.
		if (StringUtil.isNullOrEmpty(token))
		{
			throw new IllegalArgumentException("Token cannot be null/empty.");
		}
		try
		{
			byte[] prefix = getTransactionAuthPrefix().getBytes("utf-8");
			byte[] message = null;
			// Without an encrypted payload, the signature covers the prefix alone.
			if (this.getEncryptedParams() == null)
			{
				message = prefix;
			}
			else
			{
				message = Arrays.concatenate(prefix, this.getEncryptedParams());
			}
			byte[] tokenBytes = StringUtil.getByteArray(token);
			byte[] computedSignature = CryptoEngine.getInstance().simpleHmac(message, tokenBytes);
			// An empty or null digest yields null, and so does any exception caught below, so
			// callers must treat null as a signing failure.
			if (computedSignature != null && computedSignature.length > 0)
			{
				return StringUtil.getHexString(computedSignature);
			}
			else
			{
				return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private String getTransactionAuthPrefix()
	{
		StringBuilder sb = new StringBuilder();
		for (String key : AUTH_PARAMS)
		{
			// Absent keys are skipped without a placeholder, so the prefix depends only on the
			// keys actually set.
			if (this.existsKey(key))
			{
				sb.append(getString(key));
			}
		}
		return sb.toString();
	}

	/**
	 * Request types, serialized by Jackson as each constant's exact name.
	 */
	public enum CmpRequestType
	{
		AUTH, TEST, SAP_FUNC, SAP_ECHO, SAP_ABS_QU, SAP_ABS_CR;

		@JsonValue
		@Override
		public String toString()
		{
			return this.name();
		}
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
	public CmpRequestType getType()
	{
		return get(P_TYPE, CmpRequestType.class);
	}

	@JsonIgnore
	public void setType(CmpRequestType type)
	{
		set(P_TYPE, type);
	}

	@JsonIgnore
	public String getGateway()
	{
		return getString(P_GATEWAY);
	}

	@JsonIgnore
	public void setGateway(String gateway)
	{
		set(P_GATEWAY, gateway);
	}

	@JsonIgnore
	public String getGatewayId()
	{
		return getString(P_GATEWAY_ID);
	}

	@JsonIgnore
	public void setGatewayId(String gatewayId)
	{
		set(P_GATEWAY_ID, gatewayId);
	}

	@JsonIgnore
	public String getSystemId()
	{
		return getString(P_SYSTEM_ID);
	}

	@JsonIgnore
	public void setSystemId(String systemId)
	{
		set(P_SYSTEM_ID, systemId);
	}

	@JsonIgnore
	public String getUserId()
	{
		return getString(P_USER_ID);
	}

	@JsonIgnore
	public void setUserId(String userId)
	{
		set(P_USER_ID, userId);
	}

	@JsonIgnore
	public String getPassword()
	{
		return getString(P_PASSWORD);
	}

	@JsonIgnore
	public void setPassword(String password)
	{
		set(P_PASSWORD, password);
	}

	/**
	 * The DH public key goes through the JSON helpers, unlike the plain string values, so read it
	 * with getDhPubKey rather than getString.
	 */
	@JsonIgnore
	public DHKeyInfo getDhPubKey()
	{
		return getJson(P_DH_PUB_KEY, DHKeyInfo.class);
	}

	@JsonIgnore
	public void setDhPubKey(DHKeyInfo dhPubKey)
	{
		setJson(P_DH_PUB_KEY, dhPubKey);
	}

	@JsonIgnore
	public String getSignature()
	{
		return getString(P_SIGNATURE);
	}

	@JsonIgnore
	public void setSignature(String signature)
	{
		set(P_SIGNATURE, signature);
	}
}
