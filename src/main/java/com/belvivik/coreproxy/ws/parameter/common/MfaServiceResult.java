/*
 * Responses of the MFA service: only Create carries data, the OTP URL for enrolment, and the
 * others return nothing extra.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class MfaServiceResult extends ServiceResult {

	public static class Create extends MfaServiceResult {
		public String otpUrl;
	}

	public static class Update extends MfaServiceResult {
	}

	public static class Delete extends MfaServiceResult {
	}
}
