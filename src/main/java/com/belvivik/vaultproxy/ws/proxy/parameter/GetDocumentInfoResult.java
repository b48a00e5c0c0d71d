/*
 * Result object carrying the DocumentInfo returned by a document info lookup, together with the
 * base ServiceProxyResult state; info is null until set.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;

/**
 * Response parameter for getting document information.
 */
public class GetDocumentInfoResult extends ServiceProxyResult
{
	private DocumentInfo info;

	public DocumentInfo getInfo() 
	{
		return info;
	}

	public void setInfo(DocumentInfo info) 
	{
		this.info = info;
	}
	
}
