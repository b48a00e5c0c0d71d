/*
 * Request to fetch a cached object by its access code.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;

public class GetCacheObjectRequest extends ServiceProxyRequest {
	private String accessCode;

	@Override
	public boolean isValid() {
		// Replaces the parent check instead of extending it, so only a non-empty access code is
		// required.
		return !StringUtil.isNullOrEmpty(accessCode);
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}
}
