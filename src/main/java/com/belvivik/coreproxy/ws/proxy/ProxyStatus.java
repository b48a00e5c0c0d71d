/*
 * Lists the proxy's connection states; toString returns the constant's name.
 */
package com.belvivik.coreproxy.ws.proxy;

public enum ProxyStatus {
	NO_LOGIN,
	ONLINE,
	OFFLINE,
	AIRPLANE;
	
	@Override
	public String toString() {
		return name();
	}
}
