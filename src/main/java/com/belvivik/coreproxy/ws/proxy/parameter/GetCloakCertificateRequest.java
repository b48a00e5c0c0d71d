/*
 * Request for a user's cloak certificate; publicKeyOnly is a nullable Boolean, so unset is
 * distinct from false, and no validation is added.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class GetCloakCertificateRequest extends ServiceProxyRequest {
	private String user;
	private Boolean publicKeyOnly;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Boolean getPublicKeyOnly() {
		return publicKeyOnly;
	}

	public void setPublicKeyOnly(Boolean publicKeyOnly) {
		this.publicKeyOnly = publicKeyOnly;
	}
}
