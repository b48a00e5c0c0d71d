/*
 * Holds a list of resource access entries as a service proxy result; the list starts null and
 * setAccess stores any value it gets, null included.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;

import java.util.List;

public class GetOutboxItemsResult extends ServiceProxyResult
{
	private List<ResourceAccessInfo> access;
	
	public List<ResourceAccessInfo> getAccess()
	{
		return access;
	}
	
	public void setAccess(List<ResourceAccessInfo> access)
	{
		this.access = access;
	}
}
