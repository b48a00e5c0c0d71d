/*
 * Request object carrying DocumentReviewCriteria for a review lookup; the constructor creates a
 * criteria instance and setCriteria ignores null, so callers always get a non-null criteria
 * object.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.DocumentReviewCriteria;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

/**
 * The request parameter to retrieve document reviews. 
 */
public class GetDocumentReviewRequest extends ServiceProxyRequest
{
	private DocumentReviewCriteria criteria;
	
	public GetDocumentReviewRequest()
	{
		criteria = new DocumentReviewCriteria();
	}
	
	public DocumentReviewCriteria getCriteria()
	{
		return criteria;
	}

	public void setCriteria(DocumentReviewCriteria criteria)
	{
		if (criteria != null)
		{
			this.criteria = criteria;
		}
	}
	
}
