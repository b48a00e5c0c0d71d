/*
 * Request to store licenses, carrying certificates keyed by string plus a list of public
 * certificates. Both collections start empty and their setters ignore null, so isValid can call
 * isEmpty without a null check. The request is valid only when the base checks pass and both
 * collections hold at least one entry.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PutLicenseRequest extends ServiceProxyRequest
{
	private final static Logger logger = LogManager.getLogger(PutLicenseRequest.class);

	private Map<String, Certificate> itemCertificates = new HashMap<>();

	private List<Certificate> publicCertificates = new LinkedList<>();

	public PutLicenseRequest()
	{
	    
	}

	/**
	 * Returns the stored map itself, so callers can add entries without calling the setter.
	 */
	public Map<String, Certificate> getItemCertificates()
	{
		return itemCertificates;
	}

	public void setItemCertificates(Map<String, Certificate> itemCertificates)
	{
		if (itemCertificates != null)
		{
			this.itemCertificates = itemCertificates;
		}
	}

	public List<Certificate> getPublicCertificates()
	{
		return publicCertificates;
	}

	public void setPublicCertificates(List<Certificate> publicCertificates)
	{
		if (publicCertificates != null)
		{
			this.publicCertificates = publicCertificates;
		}
	}

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// Checked before the public list: an empty item map logs "No license." and returns false
		// without looking at publicCertificates.
		if (itemCertificates.isEmpty())
		{
			logger.warn("No license.");
			return false;
		}
		if (publicCertificates.isEmpty())
		{
			logger.warn("No public certs.");
			return false;
		}
		return true;
	}
}
