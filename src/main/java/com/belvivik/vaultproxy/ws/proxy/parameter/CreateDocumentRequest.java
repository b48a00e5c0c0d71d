/*
 * Carries the data for creating a document, keeping most fields inside one wrapped Document, so
 * setters such as setOwner or setDataLength write straight into it and getDocument returns that
 * same object. The byte stream, certificate and fan-out are held in their own fields. isValid
 * checks owner and path, then revision, type and extension, then the stream and a positive length,
 * logging a warning and failing at the first gap.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.util.SynchronizedInputStream;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultcommon.enumeration.DocumentType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to create a document.
 */
public class CreateDocumentRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(CreateDocumentRequest.class);
	
	/**
	 * Never null: the constructor creates it and setDocument ignores null, so every delegating
	 * accessor can dereference it safely without checks.
	 */
	private Document document;
	private SynchronizedInputStream dataStream;
    private Certificate certificate;
	private int fanOut;
	
	public CreateDocumentRequest()
	{
		document = new Document();
		fanOut = 3; // default fan out 3
	}
	
	@Override
	public boolean isValid()
	{
		if (StringUtil.isNullOrEmpty(getOwner()) || StringUtil.isNullOrEmpty(getPath()))
		{
			logger.warn("Owner/path/revision/type/extension cannot be null/empty");
			return false;
		}
		else if (getRevision() == null || StringUtil.isNullOrEmpty(getType()) || StringUtil.isNullOrEmpty(getExtension()))
		{
			logger.warn("Owner/path/revision/type/extension cannot be null/empty");
			return false;
		}
		else if (dataStream == null || getDataLength() <= 0)
		{
			logger.warn("Data stream cannot be null and data length cannot be 0.");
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
		// A null argument keeps the current document, so values set earlier through the delegating
		// setters survive.
		if (document != null)
		{
			this.document = document;
		}
	}
	
	public String getDocumentId()
	{
		return this.document.getId();
	}
	
	public void setDocumentId(String documentId)
	{
		this.document.setId(documentId);
	}
	
	public String getOwner()
	{
		return this.document.getOwner();
	}
	
	public void setOwner(String owner)
	{
		this.document.setOwner(owner);
	}
	
	public String getPath()
	{
		return this.document.getPath();
	}
	
	public void setPath(String path)
	{
		this.document.setPath(path);
	}
	
	public Integer getRevision()
	{
		return Integer.valueOf(this.document.getVersion());
	}
	
	public void setRevision(Integer revision)
	{
		// A null revision leaves the document's current version unchanged.
		if (revision != null)
		{
			this.document.setVersion(revision);
		}
	}
	
	public String getType()
	{
		DocumentType documentType = this.document.getDocumentType();
		// Returns the enum constant's name, or null when no type is set, which isValid treats as
		// missing.
		return documentType == null ? null : documentType.name();
	}
	
	public void setType(String type)
	{
		// The text is turned into a DocumentType through StringUtil.getEnum; getType reads back
		// the constant's name.
		this.document.setDocumentType(StringUtil.getEnum(DocumentType.class, type));
	}
	
	public String getExtension()
	{
		return this.document.getExtension();
	}
	
	public void setExtension(String ext)
	{
		this.document.setExtension(ext);
	}
	
	public String getDescription()
	{
		return this.document.getDescription();
	}
	
	public void setDescription(String description)
	{
		this.document.setDescription(description);
	}
	
	public String getTitle()
	{
		// The title is stored as the document's name.
		return this.document.getName();
	}
	
	public void setTitle(String title)
	{
		this.document.setName(title);
	}
	
	@JsonIgnore
	public SynchronizedInputStream getDataStream()
	{
		return dataStream;
	}
	
	@JsonIgnore
	public void setDataStream(SynchronizedInputStream dataStream)
	{
		this.dataStream = dataStream;
	}
	
	public long getDataLength()
	{
		return this.document.getTotalSize();
	}
	
	public void setDataLength(long dataLength)
	{
		this.document.setTotalSize(dataLength);
	}
	
	public Date getCreated()
	{
		return this.document.getCreated();
	}
	
	public void setCreated(Date created)
	{
		this.document.setCreated(created);
	}
	
	public Date getModified()
	{
		return this.document.getLastModified();
	}
	
	public void setModified(Date modified)
	{
		this.document.setLastModified(modified);
	}
	
	public Certificate getCertificate() 
	{
		return certificate;
	}

	public void setCertificate(Certificate certificate) 
	{
		this.certificate = certificate;
	}

	public String getItemId()
	{
		return this.document.getItemId();
	}
	
	public void setItemId(String itemId)
	{
		this.document.setItemId(itemId);
	}
	
	public int getFanOut() 
	{
		return fanOut;
	}

	public void setFanOut(int fanOut) 
	{
		// Zero or negative values are ignored, keeping the default of 3 or the last positive
		// value.
		if (fanOut > 0)
		{
			this.fanOut = fanOut;
		}
	}

}
