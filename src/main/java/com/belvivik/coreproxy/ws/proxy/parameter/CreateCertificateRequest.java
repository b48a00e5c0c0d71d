/*
 * Request to create a certificate, with a nullable Boolean backup flag and no extra validation.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class CreateCertificateRequest extends ServiceProxyRequest {
	private Boolean backup;

	public Boolean getBackup() {
		return backup;
	}

	public void setBackup(Boolean backup) {
		this.backup = backup;
	}
}
