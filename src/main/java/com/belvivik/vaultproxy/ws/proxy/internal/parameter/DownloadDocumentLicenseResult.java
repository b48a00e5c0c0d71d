/*
 * Returns the license together with the certificate stored as creatorCert; both start null and are
 * set through the setters.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.License;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class DownloadDocumentLicenseResult extends ServiceProxyResult  {
	private License license;
	private Certificate creatorCert;
	
	public License getLicense() {
		return license;
	}
	public void setLicense(License license) {
		this.license = license;
	}
	public Certificate getCreatorCert() {
		return creatorCert;
	}
	public void setCreatorCert(Certificate creatorCert) {
		this.creatorCert = creatorCert;
	}

}
