/*
 * Result object that carries the DocumentInfo for a document copy, alongside the base
 * ServiceProxyResult state; the document stays null until set.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;

/**
 * Response parameter for copying documents.
 */
public class CopyDocumentResult extends ServiceProxyResult
{
	private DocumentInfo doc;

	public DocumentInfo getDocument() 
	{
		return doc;
	}

	public void setDocument(DocumentInfo doc)
	{
		this.doc = doc;
	}

}
