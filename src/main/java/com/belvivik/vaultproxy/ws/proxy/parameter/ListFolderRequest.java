/*
 * Holds both ways of naming the folder. isValid accepts either a non-empty folder ID, or a
 * non-empty owner together with a non-empty path.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request to list the subfolders and documents of a folder, given by its ID or by owner and path.
 */
public class ListFolderRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(ListFolderRequest.class);

	private String folderId;
	private String owner;
	private String path;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		else if (!StringUtil.isNullOrEmpty(folderId))
		{
			return true;
		}
		else if (!StringUtil.isNullOrEmpty(owner) && !StringUtil.isNullOrEmpty(path))
		{
			return true;
		}
		// Reached only when the base check passed and neither way of naming the folder is
		// complete.
		logger.warn("Folder not specified.");
		return false;
	}

	public String getFolderId()
	{
		return folderId;
	}

	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}
}
