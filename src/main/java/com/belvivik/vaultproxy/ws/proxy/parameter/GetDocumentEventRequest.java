/*
 * Request object carrying DocumentEventCriteria for an event lookup; the constructor supplies a
 * new criteria instance and setCriteria ignores null, so getCriteria never returns null.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

/**
 * Request parameter to retrieve document events.
 */
public class GetDocumentEventRequest extends ServiceProxyRequest
{
	private DocumentEventCriteria criteria;
	
	public GetDocumentEventRequest()
	{
		criteria = new DocumentEventCriteria();
	}
	
	public DocumentEventCriteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(DocumentEventCriteria criteria)
	{
		if (criteria != null)
		{
			this.criteria = criteria;
		}
	}

}
