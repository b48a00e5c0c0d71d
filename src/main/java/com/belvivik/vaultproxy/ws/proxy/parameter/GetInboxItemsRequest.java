package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

/**
 * Request parameter to retrieve list of resources available for access.
 */
public class GetInboxItemsRequest extends ServiceProxyRequest
{
	private String resourceOwner;

	public String getResourceOwner() 
	{
		return resourceOwner;
	}

	public void setResourceOwner(String resourceOwner)
	{
		this.resourceOwner = resourceOwner;
	}
	
}
