/*
 * Base for the document, item and folder sync requests; it adds a list of public certificates,
 * which must be non-null and non-empty.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncInboxRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(SyncInboxRequest.class);

	private List<Certificate> publicCerts;
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// An empty list fails the same way null does; subclasses rely on this check through
		// super.isValid().
		if ((publicCerts == null) || publicCerts.isEmpty()) {
			logger.warn("Public certificates cannot be null/empty");
			return false;
		}
		return true;
	}

	public List<Certificate> getPublicCerts() {
		return publicCerts;
	}

	public void setPublicCerts(List<Certificate> publicCerts) {
		this.publicCerts = publicCerts;
	}
}
