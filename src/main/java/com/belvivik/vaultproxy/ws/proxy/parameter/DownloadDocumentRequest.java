/*
 * Request object describing a document to download, with every property delegated to one wrapped
 * Document created in the constructor. setDocument ignores null, so that Document is never null
 * for the accessors. isValid runs its checks in a fixed order and stops at the first failure,
 * logging a warning: base request validity, a positive total size, an item ID, owner and path,
 * then a positive version, a document type and an extension. The type can be set either as the
 * enum or as a string converted through StringUtil.getEnum.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultcommon.enumeration.DocumentType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The request parameter to download a specified document.
 */
public class DownloadDocumentRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(DownloadDocumentRequest.class);
	
	private Document document;
	
	public DownloadDocumentRequest()
	{
		document = new Document();
	}
	
	/**
	 * JsonIgnore keeps Jackson from serializing this method as a "valid" property of the request.
	 * Example: a request with size 1024, an item ID, owner and path but revision 0 passes the
	 * first four checks and fails on the version check.
	 */
	@JsonIgnore
	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		else if (document.getTotalSize() <= 0)
		{
			logger.warn("Document size must be positive.");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(document.getItemId()))
		{
			logger.warn("Document item ID cannot be null/empty.");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(document.getOwner()) || StringUtil.isNullOrEmpty(document.getPath()))
		{
			logger.warn("Document revision/type/extension must be present.");
			return false;
		}
		else if (document.getVersion() <= 0 || document.getDocumentType() == null || StringUtil.isNullOrEmpty(document.getExtension()))
		{
			logger.warn("Document revision/type/extension must be present.");
			return false;
		}
		return true;
	}
	
	public Document getDocument()
	{
		return document;
	}
	
	public void setDocument(Document document)
	{
		if (document != null)
		{
			this.document = document;
		}
	}
	
	public long getDataLength()
	{
		return document.getTotalSize();
	}

	/**
	 * Sets the data length for the document being downloaded.
	 * @param dataLength The length of the document.
	 */
	public void setDataLength(long dataLength) 
	{
		// The stored total size must be above zero, so a dataLength of 0 or less makes isValid
		// return false.
		this.document.setTotalSize(dataLength);
	}
	
	public DocumentType getDocumentType()
	{
		return document.getDocumentType();
	}
	
	public String getExtension() 
	{
		return this.document.getExtension();
	}
	
	public String getDocumentId() 
	{
		return this.document.getId();
	}
	
	public String getItemId() 
	{
		return document.getItemId();
	}
	
	public String getOwner() 
	{
		return this.document.getOwner();
	}
	
	public String getPath()
	{
		return this.document.getPath();
	}
	
	public int getRevision() 
	{
		return this.document.getVersion();
	}
	
	/**
	 * To retrieve string representation of document type.
	 */
	public String getType()
	{
		// Calls name() on the stored DocumentType directly, so a null document type throws
		// NullPointerException here.
		return document.getDocumentType().name();
	}
	
	/**
	 * Sets the document type from its string representation.
	 * @param type
	 */
	public void setType(String type)
	{
		this.document.setDocumentType(StringUtil.getEnum(DocumentType.class, type));
	}
	
	public void setDocumentType(DocumentType type)
	{
		this.document.setDocumentType(type);
	}
	
	public void setExtension(String extension) 
	{
		this.document.setExtension(extension);
	}
	
	public void setDocumentId(String documentId)
	{
		this.document.setId(documentId);
	}
	
	public void setItemId(String itemId) 
	{
		this.document.setItemId(itemId);
	}
	
	public void setOwner(String owner) 
	{
		this.document.setOwner(owner);
	}
	
	public void setPath(String path) 
	{
		this.document.setPath(path);
	}
	
	public void setRevision(Integer revision) 
	{
		// A null revision is stored as 0, which isValid then rejects because the version must be
		// positive.
		this.document.setVersion((revision == null) ? 0 : revision);
	}
	
}
