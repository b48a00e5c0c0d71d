/*
 * Request object carrying LicenseCriteria for a license lookup; a criteria instance is created up
 * front and setCriteria ignores null, so getCriteria never returns null.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.LicenseCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

/**
 * Request parameter for the retrieval of license information.
 */
public class GetLicenseRequest extends ServiceProxyRequest
{
	private LicenseCriteria criteria;
	
	public GetLicenseRequest()
	{
		criteria = new LicenseCriteria();
	}

	public LicenseCriteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(LicenseCriteria criteria) 
	{
		if (criteria != null)
		{
			this.criteria = criteria;
		}
	}

}
