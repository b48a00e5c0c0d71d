/*
 * Empty result types for the verification request and check calls, adding nothing to the shared
 * service result.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class VerificationServiceResult extends ServiceResult {

	public static class Request extends VerificationServiceResult {
	}
	
	public static class Check extends VerificationServiceResult {
	}
}
