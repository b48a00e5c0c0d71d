/*
 * Request pairing an email address with the verification code submitted for it; both are plain
 * strings, null until set.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class VerifyEmailRequest extends ServiceProxyRequest {
	private String email;
	private String code;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
