/*
 * Result carrying the ID of the created folder on top of the base result fields. folderId stays
 * null until it is set.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

/**
 * Response parameter for folder creation.
 */
public class CreateFolderResult extends ServiceProxyResult
{
	private String folderId;

	public String getFolderId()
	{
		return folderId;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}
}
