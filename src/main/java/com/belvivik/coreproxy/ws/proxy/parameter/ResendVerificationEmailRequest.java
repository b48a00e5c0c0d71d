/*
 * Request carrying the email address to which verification should be resent.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ResendVerificationEmailRequest extends ServiceProxyRequest {
	private String email;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
