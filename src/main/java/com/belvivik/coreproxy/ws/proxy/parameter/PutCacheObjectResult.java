/*
 * Result of storing a cache object, returning an access code string beside the inherited result
 * fields.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class PutCacheObjectResult extends ServiceProxyResult {
	private String accessCode;

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
}
