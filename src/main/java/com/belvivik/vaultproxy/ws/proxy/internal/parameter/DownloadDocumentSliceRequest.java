/*
 * Describes one byte range of a stored item: the item ID, a length, an optional offset and the
 * document it belongs to. isValid() checks the inherited rules, then the item ID, then the length,
 * then the document's fields, in that order.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.vaultcommon.data.Document;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadDocumentSliceRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(DownloadDocumentSliceRequest.class);
	
	private Document document;
	/**
	 * Kept apart from the document, unlike CreateUserLicenseRequest, which reads the ID from its
	 * document.
	 */
	private String itemId;
	/**
	 * Never checked, so it may be null.
	 */
	private Long offset;
	private Long length;
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("Item ID cannot null/empty.");
			return false;
		}
		// The null test must come first, because unboxing a null Long in the comparison would
		// throw; for example, a length of 0 or -1 is rejected.
		if ((length == null) || (length <= 0)) {
			logger.warn("Invalid download slice length {}.", length);
			return false;
		}
		
		if (document == null) {
			logger.warn("Document cannot be null.");
			return false;
		}
		// Owner and path are required here too, along with a version above zero, a type and an
		// extension.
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
	
	public Long getOffset() {
		return offset;
	}
	public void setOffset(Long offset) {
		this.offset = offset;
	}
	public Long getLength() {
		return length;
	}
	public void setLength(Long length) {
		this.length = length;
	}
	public String getItemId() {
		return itemId;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public Document getDocument() {
		return document;
	}
	public void setDocument(Document document) {
		this.document = document;
	}
}
