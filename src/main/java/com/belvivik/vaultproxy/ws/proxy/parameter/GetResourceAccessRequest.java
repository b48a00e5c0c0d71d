/*
 * Request carrying the criteria for a resource access lookup; the field starts as a new criteria
 * object so getCriteria has something to return before any setter call.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.ResourceAccessCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

public class GetResourceAccessRequest extends ServiceProxyRequest
{
	private ResourceAccessCriteria criteria = new ResourceAccessCriteria();
	
	public ResourceAccessCriteria getCriteria()
	{
		return criteria;
	}
	
	public void setCriteria(ResourceAccessCriteria criteria)
	{
		// A null argument keeps the current criteria rather than clearing it, so the field stays
		// non-null through these methods.
		if (criteria != null)
		{
			this.criteria = criteria;
		}
	}
}
