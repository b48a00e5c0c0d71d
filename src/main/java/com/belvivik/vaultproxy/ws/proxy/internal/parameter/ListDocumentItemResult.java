/*
 * Holds the listing as a list of DocumentInfo that is never null.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;

import java.util.LinkedList;
import java.util.List;

public class ListDocumentItemResult extends ServiceProxyResult {
	
	/**
	 * Starts empty and setDocuments ignores null; the getter hands back this same list, so callers
	 * can add to it.
	 */
	private List<DocumentInfo> documents = new LinkedList<DocumentInfo>();

	public List<DocumentInfo> getDocuments() {
		return documents;
	}

	public void setDocuments(List<DocumentInfo> documents) {
		if (documents != null) {
			this.documents = documents;
		}
	}
}
