/*
 * Adds a token and a thread count to CreateDocumentRequest. isValid() requires a certificate and
 * then either a token or a document ID.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadDocumentSliceRequest extends CreateDocumentRequest  {
	private static final Logger logger = LogManager.getLogger(UploadDocumentSliceRequest.class);

	/**
	 * Defaults to 1; the setter stores any value, including zero or negative ones.
	 */
	private int threadCount = 1;
	private String token;
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		
		// Checked after super.isValid(), so parent failures are logged first.
		if (getCertificate() == null) {
			logger.warn("Certificate is not set.");
			return false;
		}
		
		// Without a token, the document ID is required
		//
		if (StringUtil.isNullOrEmpty(token) && StringUtil.isNullOrEmpty(getDocumentId())) {
			logger.warn("Document ID must not be null/empty for slice upload.");
			return false;
		}
		
		return true;
	}
	
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}
	
}
