/*
 * Signals a license that is not effective, thrown as a BelvivikProxyException subtype with an
 * optional message.
 */
package com.belvivik.vaultproxy.ws.proxy.exception;

import com.belvivik.coreproxy.ws.proxy.exception.BelvivikProxyException;

public class LicenseNotEffectiveException extends BelvivikProxyException {

	private static final long serialVersionUID = 1L;

	public LicenseNotEffectiveException() {
	}

	public LicenseNotEffectiveException(String message) {
		super(message);
	}
}
