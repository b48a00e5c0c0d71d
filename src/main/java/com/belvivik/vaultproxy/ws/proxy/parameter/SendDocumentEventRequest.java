/*
 * The request carries the document's ID, location and name details, plus the event's type, status
 * and time. isValid requires only a passing base check and a non-empty document ID and event type.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to record an event (open, export, print…) on a document.
 */
public class SendDocumentEventRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(SendDocumentEventRequest.class);

	private String docId;
	private String owner;
	private String path;
	private String name;
	private String format;
	private Integer revision;
	private String type;
	private String status;
	/**
	 * Optional like the other descriptive fields. Nothing here fills it with the current time when
	 * it is null.
	 */
	private Date when;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// Only these two are checked. A request with docId "d1" and type "open" passes even when
		// owner, path, name, format, revision, status and when are all null. Empty strings count
		// as missing, as null does.
		if (StringUtil.isNullOrEmpty(docId) || StringUtil.isNullOrEmpty(type))
		{
			logger.warn("Document ID/event type cannot be null/empty.");
			return false;
		}
		return true;
	}

	public String getDocId()
	{
		return docId;
	}

	public void setDocId(String docId)
	{
		this.docId = docId;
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

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFormat()
	{
		return format;
	}

	public void setFormat(String format)
	{
		this.format = format;
	}

	public Integer getRevision()
	{
		return revision;
	}

	public void setRevision(Integer revision)
	{
		this.revision = revision;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public Date getWhen()
	{
		return when;
	}

	public void setWhen(Date when)
	{
		this.when = when;
	}
}
