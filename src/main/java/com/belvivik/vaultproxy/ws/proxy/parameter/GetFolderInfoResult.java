/*
 * Result object carrying the FolderInfo from a folder info lookup alongside the base
 * ServiceProxyResult state; info is null until set.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.FolderInfo;

/**
 * Response parameter for getting folder information.
 */
public class GetFolderInfoResult extends ServiceProxyResult
{
	private FolderInfo info;

	public FolderInfo getInfo()
	{
		return info;
	}

	public void setInfo(FolderInfo info) 
	{
		this.info = info;
	}
	
}
