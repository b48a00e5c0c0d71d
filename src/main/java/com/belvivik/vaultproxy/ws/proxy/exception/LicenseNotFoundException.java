/*
 * Signals that no license was found; the String constructor passes its message straight to
 * BelvivikProxyException.
 */
package com.belvivik.vaultproxy.ws.proxy.exception;

import com.belvivik.coreproxy.ws.proxy.exception.BelvivikProxyException;

public class LicenseNotFoundException extends BelvivikProxyException {

	private static final long serialVersionUID = 1L;

	public LicenseNotFoundException() {
	}

	public LicenseNotFoundException(String message) {
		super(message);
	}
}
