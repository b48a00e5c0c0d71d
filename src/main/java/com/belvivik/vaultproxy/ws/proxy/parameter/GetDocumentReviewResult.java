/*
 * Result object holding a list of DocumentReviewInfo and a separate total; both start null and are
 * set independently, so the total is not derived from the list's size.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentReviewInfo;

import java.util.List;

/**
 * Result parameter for document review retrieval operation.
 */
public class GetDocumentReviewResult extends ServiceProxyResult
{
	private Long total;
	private List<DocumentReviewInfo> reviews;

	public Long getTotal()
	{
		return total;
	}

	public void setTotal(Long total)
	{
		this.total = total;
	}

	public List<DocumentReviewInfo> getReviews() 
	{
		return reviews;
	}

	public void setReviews(List<DocumentReviewInfo> reviews) 
	{
		this.reviews = reviews;
	}
	
}
