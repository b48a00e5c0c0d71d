/*
 * Lists the proxy modes; toString gives the name, and only APPLET and CONSOLE need no endpoint.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.fasterxml.jackson.annotation.JsonIgnore;

public enum ProxyMode {
	KRYPTOS, CONSOLE, APPLET, PORTABLE, CLOAK;
	
	@JsonIgnore
	@Override
	public String toString() {
		return name();
	}
	
	@JsonIgnore
	public boolean isEndpointRequired() {
		return this != APPLET && this != CONSOLE;
	}
}
