/*
 * The request names a document ID and/or an item ID, with status and description to apply. isValid
 * passes once the base check passes and at least one of the two IDs is non-empty. Status and
 * description are never checked.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to update a document's description, or an item's status and description
 * when the item ID is given.
 */
public class UpdateDocumentRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(UpdateDocumentRequest.class);

	private String documentId;
	private String itemId;
	private String status;
	private String description;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// Fails only when both IDs are null or empty. Documentid "d1" alone passes, itemId "i1"
		// alone passes, and both "" fails.
		if (StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(itemId))
		{
			logger.warn("Document ID and item ID cannot be both null/empty.");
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

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}
}
