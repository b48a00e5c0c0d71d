/*
 * Result holding the DocumentInfo list of a folder. The list is null until setDocs is called, so
 * callers must tell "not set" apart from an empty list.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;

import java.util.List;

public class ListFolderDocumentResult extends ServiceProxyResult {
	private List<DocumentInfo> docs;

	public List<DocumentInfo> getDocs() {
		return docs;
	}
	public void setDocs(List<DocumentInfo> docs) {
		this.docs = docs;
	}
}
