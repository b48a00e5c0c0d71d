package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The request parameter to copy a document to a folder. 
 * The destination folder can be specified using destination folder ID or path.
 */
public class CopyDocumentRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(CopyDocumentRequest.class);
	
	/**
	 * The ID of the document to be copied.
	 */
	private String documentId;
	
	/**
	 * The service provider of the document target.
	 */
	private String owner;
	
	/**
	 * The path of the document to be copied. Used when document ID is not available.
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
	
	/**
	 * The folder ID of the destination folder.
	 */
	private String dstFolderId;
	
	/**
	 * The path of the destination folder.
	 */
	private String dstFolderPath;
	
	private Boolean overwrite;
	
	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		else if (StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(path))
		{
			logger.warn("Source document not specified.");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(dstFolderId) && StringUtil.isNullOrEmpty(dstFolderPath) && StringUtil.isNullOrEmpty(dstPath))
		{
			logger.warn("Destination not specified.");
			return false;
		}
		return true;
	}
	
	public String getDocumentId()
	{
		return documentId;
	}
	
	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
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
	
	public String getDstFolderId() 
	{
		return dstFolderId;
	}
	
	public void setDstFolderId(String dstFolderId) 
	{
		this.dstFolderId = dstFolderId;
	}
	
	public String getDstFolderPath() 
	{
		return dstFolderPath;
	}
	
	public void setDstFolderPath(String dstFolderPath) 
	{
		this.dstFolderPath = dstFolderPath;
	}

}
