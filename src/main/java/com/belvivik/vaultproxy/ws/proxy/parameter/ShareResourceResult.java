/*
 * Result of sharing a resource, carrying one RightsRequestInfo that stays null until
 * setRequestInfo is called and is stored as given.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.RightsRequestInfo;

public class ShareResourceResult extends ServiceProxyResult
{
	private RightsRequestInfo requestInfo;

	public ShareResourceResult()
	{
		
	}
	
	public RightsRequestInfo getRequestInfo()
	{
		return this.requestInfo;
	}
	
	public void setRequestInfo(RightsRequestInfo requestInfo)
	{
		this.requestInfo = requestInfo;
	}
}
