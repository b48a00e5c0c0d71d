/*
 * Local record of a saved user profile, with plain getters and setters and no logic.
 * rememberPassword and automatic are int flags rather than booleans, so code reading them compares
 * against 1.
 */
package com.belvivik.coreproxy.ws.proxy.entity;

/**
 * A user profile saved on this machine (a row of the settings' UserProfile table).
 * rememberPassword and automatic are 1 when set, else 0.
 */
public class UserProfile {
	private String username;
	private String displayName;
	/**
	 * Held as given; nothing in this class ties it to rememberPassword.
	 */
	private String password;
	/**
	 * The setter accepts any int; nothing here limits the value to 0 and 1.
	 */
	private int rememberPassword;
	private int automatic;
	private String userType;
	/**
	 * A plain string here, unlike UserProfileInfo, which uses the Language enum.
	 */
	private String language;
	private String theme;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getRememberPassword() {
		return rememberPassword;
	}

	public void setRememberPassword(int rememberPassword) {
		this.rememberPassword = rememberPassword;
	}

	public int getAutomatic() {
		return automatic;
	}

	public void setAutomatic(int automatic) {
		this.automatic = automatic;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
