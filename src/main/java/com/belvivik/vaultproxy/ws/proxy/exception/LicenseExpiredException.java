/*
 * Signals an expired license; extending BelvivikProxyException lets handlers of that base type
 * catch it too.
 */
package com.belvivik.vaultproxy.ws.proxy.exception;

import com.belvivik.coreproxy.ws.proxy.exception.BelvivikProxyException;

public class LicenseExpiredException extends BelvivikProxyException {

	private static final long serialVersionUID = 1L;

	public LicenseExpiredException() {
	}

	public LicenseExpiredException(String message) {
		super(message);
	}
}
