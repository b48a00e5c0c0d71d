/*
 * Login request supporting three modes chosen by the loginMode string: password login by default,
 * OAuth and OpenID. Username and password live in an embedded UserProfile that their accessors
 * delegate to, while client id, key, token, provider and OpenID handle are flat fields. isValid
 * needs a username in every mode, then checks the fields that mode requires; an unrecognised mode
 * fails with an error log.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.entity.UserProfile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoginRequest extends ServiceProxyRequest {
	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(LoginRequest.class);

	/**
	 * Default mode, so a request with only username and password set validates as a password
	 * login.
	 */
	private String loginMode = "login_mode_belvivik";
	
	/**
	 * Never null: initialized here and the setter ignores null, which lets the username and
	 * password accessors delegate without checks.
	 */
	private UserProfile userProfile = new UserProfile();

	// OAuth API support
	private String clientId;
	private String clientKey;
	private String oAuthToken;
	private String provider;

	// OpenID API support
	private String openIdHandle;

	@Override
	public boolean isValid() {
		logger.debug("checking isValid for {} loginMode {}", getUsername(), loginMode);

		// Required in every mode, so OAuth and OpenID logins also fail without a username.
		if (StringUtil.isNullOrEmpty(getUsername())) {
			return false;
		}

		// Only these three exact strings are accepted; any other value, such as a misspelled mode,
		// ends in the error branch.
		if (StringUtil.equal(loginMode, "login_mode_belvivik")) {
			if (StringUtil.isNullOrEmpty(getPassword())) {
				return false;
			}
		} else if (StringUtil.equal(loginMode, "login_mode_oauth")) {
			logger.debug("clientId {} provider {}", getClientId(), getProvider());
			// OAuth needs client id, key, token and provider; the password is not checked in this
			// mode.
			if (StringUtil.isNullOrEmpty(getClientId()) || StringUtil.isNullOrEmpty(getClientKey())
					|| StringUtil.isNullOrEmpty(getOAuthToken()) || StringUtil.isNullOrEmpty(getProvider())) {
				return false;
			}
		} else if (StringUtil.equal(loginMode, "login_mode_openid")) {
			// OpenID needs the same client id, key and provider, with the OpenID handle in place
			// of the OAuth token.
			if (StringUtil.isNullOrEmpty(getClientId()) || StringUtil.isNullOrEmpty(getClientKey())
					|| StringUtil.isNullOrEmpty(getProvider()) || StringUtil.isNullOrEmpty(getOpenIdHandle())) {
				return false;
			}
		} else {
			logger.error("Login mode not supported: {}", loginMode);
			return false;
		}

		return true;
	}

	public String getOpenIdHandle() {
		return openIdHandle;
	}

	public void setOpenIdHandle(String openIdHandle) {
		this.openIdHandle = openIdHandle;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public UserProfile getUserProfile() {
		return userProfile;
	}

	public void setUserProfile(UserProfile userProfile) {
		if (userProfile != null) {
			this.userProfile = userProfile;
		}
	}

	public String getUsername() {
		return userProfile.getUsername();
	}

	/**
	 * Writes into the current profile, so a later setUserProfile call replaces the username set
	 * here.
	 */
	public void setUsername(String username) {
		userProfile.setUsername(username);
	}

	public String getPassword() {
		return userProfile.getPassword();
	}

	public void setPassword(String password) {
		userProfile.setPassword(password);
	}

	public String getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getClientKey() {
		return clientKey;
	}

	public void setClientKey(String clientKey) {
		this.clientKey = clientKey;
	}

	public String getOAuthToken() {
		return oAuthToken;
	}

	public void setOAuthToken(String oAuthToken) {
		this.oAuthToken = oAuthToken;
	}
}
