/*
 * Result carrying the License produced by a document licence upload; it reads null until set.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.License;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class UploadDocumentLicenseResult extends ServiceProxyResult {
	private License license;

	public License getLicense() {
		return license;
	}
	public void setLicense(License license) {
		this.license = license;
	}
}
