/*
 * Extends CreateDocumentRequest and also requires a document ID. All other rules come from the
 * parent's isValid().
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadItemRequest extends CreateDocumentRequest {
	private static final Logger logger = LogManager.getLogger(UploadItemRequest.class);
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		
		if (StringUtil.isNullOrEmpty(getDocumentId())) {
			logger.warn("Document ID cannot be null/empty for item upload.");
			return false;
		}
		
		return true;
	}	
}
