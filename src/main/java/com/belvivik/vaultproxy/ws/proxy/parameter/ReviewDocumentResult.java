/*
 * Result of a document review holding one DocumentReviewInfo, which starts null and is stored by
 * the setter as given, null included.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentReviewInfo;

public class ReviewDocumentResult extends ServiceProxyResult
{
	private DocumentReviewInfo docReviewInfo;

	public ReviewDocumentResult()
	{
		
	}

	public DocumentReviewInfo getDocReviewInfo()
	{
		return docReviewInfo;
	}
	
	public void setDocReviewInfo(DocumentReviewInfo docReviewInfo)
	{
		this.docReviewInfo = docReviewInfo;
	}
	
}
