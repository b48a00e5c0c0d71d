/*
 * Holds the settings the proxy logs in with. The login mode starts as a fixed default string, and
 * the proxy mode starts as KRYPTOS. The credential and OAuth/OpenID fields all start null, and
 * nothing here checks that the ones a given login mode needs are set.
 */
package com.belvivik.coreproxy.ws.proxy;

/**
 * What the proxy manager logs in with: the login mode (which selects the auth provider),
 * the user's credentials, the OAuth/OpenID details and the proxy mode of the application.
 */
public class ServiceProxyContext {
	private String loginMode = "login_mode_belvivik";
	/**
	 * There is no setter, so every context reports KRYPTOS.
	 */
	private ProxyMode proxyMode = ProxyMode.KRYPTOS;

	private String username;
	/**
	 * Held as plain text for the life of this object.
	 */
	private String password;

	// OAuth/OpenID
	private String clientId;
	/**
	 * The OAuth and OpenID login request classes say those requests are signed with the client
	 * key.
	 */
	private String clientKey;
	private String oAuthToken;
	private String provider;
	private String openIdHandle;

	public String getLoginMode() {
		return loginMode;
	}

	public void setLoginMode(String loginMode) {
		this.loginMode = loginMode;
	}

	public ProxyMode getProxyMode() {
		return proxyMode;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getOpenIdHandle() {
		return openIdHandle;
	}

	public void setOpenIdHandle(String openIdHandle) {
		this.openIdHandle = openIdHandle;
	}
}
