/*
 * Two result shapes: RequestHandle carries a handle and authUrl, and Login reuses
 * LoginServiceResult.Create unchanged.
 */
package com.belvivik.coreproxy.ws.parameter.common;

public class OpenIdLoginServiceResult extends LoginServiceResult {

	public static class RequestHandle extends OpenIdLoginServiceResult {
		public String handle;
		public String authUrl;
	}

	public static class Login extends LoginServiceResult.Create {
	}
}
