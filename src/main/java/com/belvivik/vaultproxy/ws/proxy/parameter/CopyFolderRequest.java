package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to copy a folder.
 */
public class CopyFolderRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(CopyFolderRequest.class);
	
	/**
	 * The ID of folder to be copied.
	 */
	private String folderId;

	/**
	 * The service provider of folder to be copied.
	 */
	private String owner;
	
	/**
	 * The path of folder to be copied. Used when the folder ID is not available.
	 */
	private String path;
	
	/**
	 * The service provider of the destination folder.
	 */
	private String dstOwner;

	/**
	 * The path of the destination folder.
	 */
	private String dstPath;

	private Boolean overwrite;
	
	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		else if (StringUtil.isNullOrEmpty(dstPath))
		{
			logger.warn("Destination path cannot be null/empty.");
			return false;
		}
		else if (!StringUtil.isNullOrEmpty(folderId))
		{
			return true;
		}
		else if (!StringUtil.isNullOrEmpty(path))
		{
			return true;
		}
		logger.warn("Source folder not specified.");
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
	
	public String getDstOwner() 
	{
		return dstOwner;
	}

	public void setDstOwner(String dstOwner) 
	{
		this.dstOwner = dstOwner;
	}

	public String getDstPath() 
	{
		return dstPath;
	}
	
	public void setDstPath(String dstPath) 
	{
		this.dstPath = dstPath;
	}

	public Boolean getOverwrite() 
	{
		return overwrite;
	}

	public void setOverwrite(Boolean overwrite) 
	{
		this.overwrite = overwrite;
	}
	
}
