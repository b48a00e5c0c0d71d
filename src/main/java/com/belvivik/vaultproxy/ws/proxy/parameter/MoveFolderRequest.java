/*
 * Request to move a folder from a source owner and path to a destination owner and path, with an
 * optional overwrite flag. isValid applies the base request checks, then requires both dstPath and
 * path; folderId and the two owners are not checked. Each failure logs a warning and returns false
 * at once.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveFolderRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(MoveFolderRequest.class);

	private String folderId;
	
	private String owner;
	private String path;
	
	private String dstOwner;
	private String dstPath;

	/**
	 * Boxed Boolean, so it can be left null when the caller gives no preference.
	 */
	private Boolean overwrite;
	
	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// The destination is checked before the source, so a request missing both logs only the
		// destination warning.
		if (StringUtil.isNullOrEmpty(this.dstPath))
		{
			logger.warn("Destination path cannot be null/empty.");
			return false;
		}
		if (StringUtil.isNullOrEmpty(this.path))
		{
			logger.warn("Source path cannot be null/empty.");
			return false;
		}
		return true;
	}

	public MoveFolderRequest()
	{
		
	}

	public String getFolderId()
	{
		return this.folderId;
	}
	
	public void setFolderId(String folderId)
	{
		this.folderId = folderId;
	}	
	
	public String getOwner()
	{
		return this.owner;
	}
	
	public void setOwner(String owner)
	{
		this.owner = owner;
	}
	
	public String getPath()
	{
		return this.path;
	}
	
	public void setPath(String path)
	{
		this.path = path;
	}
	
	public String getDstOwner()
	{
		return this.dstOwner;
	}

	public void setDstOwner(String dstOwner)
	{
		this.dstOwner = dstOwner;
	}
    
    public String getDstPath()
	{
		return this.dstPath;
	}	
	
	public void setDstPath(String dstPath)
	{
		this.dstPath = dstPath;
	}
	
	public Boolean getOverwrite()
	{
		return this.overwrite;
	}
	
	public void setOverwrite(Boolean overwrite)
	{
		this.overwrite = overwrite;
	}
}
