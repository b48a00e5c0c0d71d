/*
 * Result object holding the FolderInfo produced by a folder copy, alongside the base
 * ServiceProxyResult state; getFolderInfo returns null until setFolderInfo is called.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.FolderInfo;

/**
 * Response parameter for copy folder operation.
 */
public class CopyFolderResult extends ServiceProxyResult
{
	private FolderInfo folderInfo;

	public FolderInfo getFolderInfo() 
	{
		return folderInfo;
	}

	public void setFolderInfo(FolderInfo folderInfo) 
	{
		this.folderInfo = folderInfo;
	}

}
