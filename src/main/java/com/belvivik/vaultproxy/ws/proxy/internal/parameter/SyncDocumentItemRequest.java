/*
 * Adds an item ID to the sync request, so it needs both a non-empty certificate list and a
 * non-empty item ID to pass.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncDocumentItemRequest extends SyncInboxRequest {
	private static final Logger logger = LogManager.getLogger(SyncDocumentItemRequest.class);

	private String itemId;
	
	public boolean isValid() {
		// The SyncInboxRequest check runs first, so missing certificates fail before the item ID
		// is looked at.
		if (!super.isValid()) {
			return false;
		}
		if (StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("Document item ID cannot be null/empty.");
			return false;
		}
		return true;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
}
