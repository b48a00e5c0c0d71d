/*
 * Mutable holder for a CMP service's key material and routing settings: Diffie-Hellman parameters
 * and public key, an RSA certificate, the list of systems, the server role, the gateway and a
 * mobile-token switch. Each setter stores the reference it is given and each getter returns it
 * unchanged, so a caller that edits the systems list edits this config too. There is no validation
 * and no required order of calls.
 */
package com.belvivik.cmpcommon.config;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.DHKeyInfo;
import com.belvivik.common.security.DHParamInfo;

import java.util.List;

public class CmpServiceConfig
{
	private DHParamInfo dhParams;
	private DHKeyInfo publicKey;
	private Certificate rsaPublicKey;
	private List<String> systems;
	private String serverRole;
	private String gateway;
	/**
	 * Mobile tokens stay enabled unless a caller explicitly sets this to false.
	 */
	private boolean enableMobileToken = true;

	public DHParamInfo getDhParams()
	{
		return dhParams;
	}

	public void setDhParams(DHParamInfo dhParams)
	{
		this.dhParams = dhParams;
	}

	public DHKeyInfo getPublicKey()
	{
		return publicKey;
	}

	public void setPublicKey(DHKeyInfo publicKey)
	{
		this.publicKey = publicKey;
	}

	public Certificate getRsaPublicKey()
	{
		return rsaPublicKey;
	}

	public void setRsaPublicKey(Certificate rsaPublicKey)
	{
		this.rsaPublicKey = rsaPublicKey;
	}

	public List<String> getSystems()
	{
		return systems;
	}

	public void setSystems(List<String> systems)
	{
		this.systems = systems;
	}

	public String getServerRole()
	{
		return serverRole;
	}

	public void setServerRole(String serverRole)
	{
		this.serverRole = serverRole;
	}

	public String getGateway()
	{
		return gateway;
	}

	public void setGateway(String gateway)
	{
		this.gateway = gateway;
	}

	public boolean getEnableMobileToken()
	{
		return enableMobileToken;
	}

	public void setEnableMobileToken(boolean enableMobileToken)
	{
		this.enableMobileToken = enableMobileToken;
	}
}
