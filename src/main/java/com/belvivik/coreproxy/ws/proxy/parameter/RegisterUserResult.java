/*
 * Result of user registration, with a public userExists flag that defaults to false.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class RegisterUserResult extends ServiceProxyResult {
	public boolean userExists;
}
