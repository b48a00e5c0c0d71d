/*
 * An OAuth login returns exactly what a normal login Create returns.
 */
package com.belvivik.coreproxy.ws.parameter.common;

public class OAuthLoginServiceResult extends LoginServiceResult {

	public static class TokenLogin extends LoginServiceResult.Create {
	}
}
