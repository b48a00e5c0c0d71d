/*
 * Login request that also carries a new password; validation runs the full login-mode check from
 * LoginRequest first, then rejects a null or empty new password.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangePasswordRequest extends LoginRequest {
	private static Logger logger = LogManager.getLogger(ChangePasswordRequest.class);

	private String newPassword;

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// Reached only after the login check passes, so this warning is logged only for otherwise
		// valid logins.
		if (StringUtil.isNullOrEmpty(this.newPassword)) {
			logger.warn("New password cannot be null/empty");
			return false;
		}
		return true;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
