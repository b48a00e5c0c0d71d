/*
 * Proxy with no operations; its constructor only passes the manager to CoreServiceProxy.
 */
package com.belvivik.coreproxy.ws.proxy;

public class PasswordResetProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;

	public PasswordResetProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
}
