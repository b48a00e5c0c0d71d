/*
 * Request naming the user whose endpoints are to be listed.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ListUserEndpointRequest extends ServiceProxyRequest {
	private String user;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
