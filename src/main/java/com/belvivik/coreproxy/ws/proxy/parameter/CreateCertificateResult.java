/*
 * Result of certificate creation, carrying the created certificate, a separate public certificate
 * and a status string, all plain nullable fields set by the caller.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.security.Certificate;

public class CreateCertificateResult extends ServiceProxyResult {
	private Certificate certificate;
	private Certificate publicCert;
	/**
	 * Free text rather than an enum, so any status value passes through as given.
	 */
	private String certStatus;

	public Certificate getCertificate() {
		return certificate;
	}

	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}

	public Certificate getPublicCert() {
		return publicCert;
	}

	public void setPublicCert(Certificate publicCert) {
		this.publicCert = publicCert;
	}

	public String getCertStatus() {
		return certStatus;
	}

	public void setCertStatus(String certStatus) {
		this.certStatus = certStatus;
	}
}
