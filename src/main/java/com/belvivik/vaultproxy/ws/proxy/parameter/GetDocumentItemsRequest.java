/*
 * Request object wrapping DocumentItemCriteria for an item lookup; the criteria start as a new
 * instance and setCriteria ignores null, so isValid can read the document ID without a null check.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentItemCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to retrieve document items.
 */
public class GetDocumentItemsRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(GetDocumentItemsRequest.class);
	
	private DocumentItemCriteria criteria;
	
	
	public GetDocumentItemsRequest()
	{
		criteria = new DocumentItemCriteria();
	}
	
	/**
	 * Valid only if the base request is valid and the criteria carry a non-empty document ID;
	 * otherwise it logs a warning and returns false.
	 */
	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		else if (StringUtil.isNullOrEmpty(criteria.getDocumentId()))
		{
			logger.warn("Criteria is null or document ID is not set.");
			return false;
		}
		return true;
	}
	
	public DocumentItemCriteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(DocumentItemCriteria criteria)
	{
		if (criteria != null)
		{
			this.criteria = criteria;
		}
	}

}
