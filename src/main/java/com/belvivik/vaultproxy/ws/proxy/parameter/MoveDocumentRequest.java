/*
 * Request to move a single document, naming the source by owner and path and the destination
 * either as a full destination path or as a destination folder. isValid runs the base request
 * checks first, then requires a source path and at least one destination form, logging a warning
 * and returning false on the first failure. documentId, the owners, dstFolderId and overwrite are
 * carried but not checked.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MoveDocumentRequest extends ServiceProxyRequest 
{
	private static final Logger logger = LogManager.getLogger(MoveDocumentRequest.class);

	private String documentId;
	
	private String owner;
	private String path;

	private String dstOwner;
	private String dstPath;

	private String dstFolderId;
	private String dstFolderPath;
	
	/**
	 * Boxed Boolean, so null can stand for no value given, separate from false.
	 */
	private Boolean overwrite;
	
	@Override
	public boolean isValid()
	{
		// A failing base check returns false before any field here is read.
		if (!super.isValid())
		{
			return false;
		}
		// Only path identifies the source for validation, so a request naming the document only by
		// documentId fails here.
		if (StringUtil.isNullOrEmpty(this.path))
		{
			logger.warn("Source document not specified.");
			return false;
		}
		// Either destination form is enough: dstPath empty with dstFolderPath set passes, while
		// both null or empty fails.
		if (StringUtil.isNullOrEmpty(this.dstFolderPath) && StringUtil.isNullOrEmpty(this.dstPath))
		{
			logger.warn("Destination not specified.");
			return false;
		}
		return true;
	}

	public MoveDocumentRequest()
	{
		
	}

	public String getDocumentId()
	{
		return this.documentId;
	}
	
	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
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

	public String getDstFolderId()
	{
		return this.dstFolderId;
	}
	
	public void setDstFolderId(String dstFolderId)
	{
		this.dstFolderId = dstFolderId;
	}	
	
	public String getDstFolderPath()
	{
		return this.dstFolderPath;
	}
	
	public void setDstFolderPath(String dstFolderPath)
	{
		this.dstFolderPath = dstFolderPath;
	}	
}
