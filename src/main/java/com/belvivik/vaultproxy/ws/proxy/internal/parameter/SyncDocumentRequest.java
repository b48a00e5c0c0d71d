/*
 * Adds a DocumentEntry to the sync request; isValid() requires a non-empty certificate list from
 * the parent and a non-null entry.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.vaultcommon.data.DocumentEntry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncDocumentRequest extends SyncInboxRequest {
	private static final Logger logger = LogManager.getLogger(SyncDocumentRequest.class);

	private DocumentEntry documentEntry;
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (documentEntry == null) {
			logger.warn("Document entry cannot be null.");
			return false;
		}
		return true;
	}

	public DocumentEntry getDocumentEntry() {
		return documentEntry;
	}

	public void setDocumentEntry(DocumentEntry documentEntry) {
		this.documentEntry = documentEntry;
	}
}
