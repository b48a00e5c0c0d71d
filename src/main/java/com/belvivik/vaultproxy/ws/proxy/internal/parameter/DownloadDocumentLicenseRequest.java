/*
 * Identifies the document whose license is being fetched. The document can be given by its item ID
 * alone or, failing that, by owner, path, version, type and extension together.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.vaultcommon.data.Document;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DownloadDocumentLicenseRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(DownloadDocumentLicenseRequest.class);
	
	/**
	 * Starts as an empty Document and setDocument ignores null, so this field is never null.
	 */
	private Document document = new Document();
	
	/**
	 * JsonIgnore keeps Jackson from writing isValid() out as a "valid" property.
	 */
	@JsonIgnore
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// A non-empty item ID is enough. Without one, every other field must be set; for example,
		// no item ID and version 0 gives false.
		if (StringUtil.isNullOrEmpty(document.getItemId())) {
			if (StringUtil.isNullOrEmpty(document.getOwner())
					|| StringUtil.isNullOrEmpty(document.getPath())
					|| document.getVersion() <= 0
					|| (document.getDocumentType() == null)
					|| StringUtil.isNullOrEmpty(document.getExtension())) {
				logger.warn("ItemId && owner/path/revision/type/extension cannot be null/empty");
				return false;
			}
		}
		return true;
	}

	public Document getDocument() {
		return document;
	}

	public void setDocument(Document document) {
		if (document != null) {
			this.document = document;
		}
	}
}
