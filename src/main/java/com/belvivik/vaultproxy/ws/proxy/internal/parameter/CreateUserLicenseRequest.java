/*
 * Bundles a document, a certificate and a user name for a user-license call. The item ID has no
 * field of its own here and is read from and written to the wrapped document. isValid() needs the
 * inherited checks, a document with an item ID, a non-empty user and a certificate.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.vaultcommon.data.Document;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateUserLicenseRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(CreateUserLicenseRequest.class);
	
	private Document document;
	private Certificate certificate;
	private String user;
	
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (document == null) {
			logger.warn("Document must not be null");
			return false;
		}
		// The document is known to be non-null here, so this reads its item ID.
		if (StringUtil.isNullOrEmpty(getItemId())) {
			logger.warn("Item ID cannot be null/emtpy.");
			return false;
		}
		// A missing user and a missing certificate share one warning, so the log does not say
		// which one failed.
		if (StringUtil.isNullOrEmpty(user) || (getCertificate() == null)) {
			logger.warn("User/certificate cannot be null.");
			return false;
		}
		return true;
	}
	public Document getDocument() {
		return document;
	}
	public void setDocument(Document document) {
		this.document = document;
	}
	/**
	 * Returns null while no document is set.
	 */
	public String getItemId() {
		return (document == null) ? null : document.getItemId();
	}
	/**
	 * If no document is set, the ID is dropped without notice, so setDocument must be called
	 * before setItemId.
	 */
	public void setItemId(String s) {
		if (document != null) {
			document.setItemId(s);
		}
	}
	
	public Certificate getCertificate() {
		return certificate;
	}
	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}

}
