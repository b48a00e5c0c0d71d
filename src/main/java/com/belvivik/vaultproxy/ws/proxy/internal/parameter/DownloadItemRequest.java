/*
 * Asks for a whole item by ID and length, along with its document, plus a fan-out count that
 * defaults to 3. isValid() checks the ID and length first, then that the document and all its
 * fields are present.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.vaultcommon.data.Document;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadItemRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(DownloadItemRequest.class);
	
	private Document document;
	private String itemId;
	/**
	 * A boxed Long, so it stays null until setDataLength is called.
	 */
	private Long dataLength;
	/**
	 * Only changed through setFanOut, which keeps it positive.
	 */
	private int fanOut = 3;
	
	public boolean isValid() {
		// No super.isValid() call happens here, so validation starts with these fields.
		if (StringUtil.isNullOrEmpty(getItemId()) || getDataLength() <= 0) {
			logger.warn("Invalid item ID/length");
			return false;
		}
		
		if (document == null) {
			logger.warn("Document cannot be null.");
			return false;
		}
		if (StringUtil.isNullOrEmpty(document.getOwner())
				|| StringUtil.isNullOrEmpty(document.getPath())
				|| document.getVersion() <= 0
				|| (document.getDocumentType() == null)
				|| StringUtil.isNullOrEmpty(document.getExtension())) {
			logger.warn("Document revision/type/extension must be present.");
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
	public long getDataLength() {
		// Maps an unset length to 0, so isValid() rejects it instead of throwing while unboxing
		// null.
		return (dataLength == null) ? 0 : dataLength;
	}
	public void setDataLength(long lengths) {
		this.dataLength = lengths;
	}
	public int getFanOut() {
		return fanOut;
	}
	/**
	 * Values of zero or below are ignored; for example, setFanOut(0) leaves the default of 3 in
	 * place.
	 */
	public void setFanOut(int nodeCount) {
		if (nodeCount > 0) {
			this.fanOut = nodeCount;
		}
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		this.document = document;
	}
}
