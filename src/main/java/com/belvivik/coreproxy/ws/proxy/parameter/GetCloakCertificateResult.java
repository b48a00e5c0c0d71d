/*
 * Result carrying a certificate and a separate public certificate, either of which may be null;
 * unlike the criteria setters in the request classes, these setters store null as given.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.security.Certificate;

public class GetCloakCertificateResult extends ServiceProxyResult {
	private Certificate certificate;
	private Certificate publicCertificate;

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public Certificate getPublicCertificate() {
		return publicCertificate;
	}

	public void setPublicCertificate(Certificate publicCertificate) {
		this.publicCertificate = publicCertificate;
	}
}
