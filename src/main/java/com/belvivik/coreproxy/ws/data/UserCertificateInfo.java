package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.security.Certificate;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A user certificate as the service lists it; publicKey is the public Certificate as a JSON string.
 */
public class UserCertificateInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String publicKey = null;
	protected String status = null;
	protected Certificate certificate;

	public String getPublicKey() {
		return publicKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The parsed certificate is kept out of JSON, so only the publicKey string is sent. After
	 * deserialization it stays null until it is set.
	 */
	@JsonIgnore
	public Certificate getCertificate() {
		return certificate;
	}

	@JsonIgnore
	public void setCertificate(Certificate certificate) {
		this.certificate = certificate;
	}
}
