/*
 * Request to register a user from a UserRegistrationInfo; the field starts null and no validation
 * beyond the inherited check is added.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;

public class RegisterUserRequest extends ServiceProxyRequest {
	private UserRegistrationInfo registrationInfo;

	public UserRegistrationInfo getRegistrationInfo() {
		return registrationInfo;
	}

	public void setRegistrationInfo(UserRegistrationInfo registrationInfo) {
		this.registrationInfo = registrationInfo;
	}
}
