/*
 * Carries one License back to the caller, stored as requestorLicense.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.security.License;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class CreateUserLicenseResult extends ServiceProxyResult  {

	private License requestorLicense;
	
	public License getRequestorLicense() {
		return requestorLicense;
	}
	public void setRequestorLicense(License license) {
		this.requestorLicense = license;
	}

}
