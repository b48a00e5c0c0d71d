/*
 * Request carrying a numeric MFA code to verify; it adds no validation beyond the inherited
 * request check.
 */
package com.belvivik.coreproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

public class VerifyMfaCodeRequest extends ServiceProxyRequest {
	private Long mfaCode;

	public Long getMfaCode() {
		return mfaCode;
	}

	public void setMfaCode(Long mfaCode) {
		this.mfaCode = mfaCode;
	}
}
