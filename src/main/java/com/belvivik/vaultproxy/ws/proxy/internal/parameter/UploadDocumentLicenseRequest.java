/*
 * Carries a document ID, a list of public certificates and a map of certificates keyed by string.
 * isValid() passes if either a document ID is set or the map has entries, and it does not check
 * the public list.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadDocumentLicenseRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(UploadDocumentLicenseRequest.class);

	private String documentId;
	private List<Certificate> publicCertificates;
	/**
	 * There is no setter, so the map is never null; callers fill it through getItemCertificates().
	 */
	private Map<String, Certificate> itemCertificates = new HashMap<>();
	
	
	public String getDocumentId() {
		return documentId;
	}
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}
	public List<Certificate> getPublicCertificates() {
		return publicCertificates;
	}
	public void setPublicCertificates(List<Certificate> publicCertificates) {
		this.publicCertificates = publicCertificates;
	}
	public Map<String, Certificate> getItemCertificates() {
		return itemCertificates;
	}
	
	public boolean isValid() {
		// Fails only when both are missing; a document ID with an empty map passes, and so does a
		// filled map with no ID.
		if (StringUtil.isNullOrEmpty(getDocumentId()) && itemCertificates.isEmpty()) {
			logger.warn("Upload license: document ID not set and item certs empty.");
			return false;
		}
		return true;
	}
}
