package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

/**
 * Request param to retrieve list of resources of the resource owner
 * for the specified target.
 */
public class GetOutboxItemsRequest extends ServiceProxyRequest
{
	private String resourceOwner;
	private String targetId;

	public String getResourceOwner() 
	{
		return resourceOwner;
	}

	public void setResourceOwner(String resourceOwner) 
	{
		this.resourceOwner = resourceOwner;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public void setTargetId(String targetId) 
	{
		this.targetId = targetId;
	}
	
}
