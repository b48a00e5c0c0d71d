/*
 * Request to update a user: the user string names the target, while info and profile carry the
 * UserInfo and UserProfileInfo values to apply. Each field is null until its setter runs.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;

public class UpdateUserInfoRequest extends ServiceProxyRequest {
	private String user;
	private UserInfo info;
	private UserProfileInfo profile;

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public UserInfo getInfo() {
		return info;
	}

	public void setInfo(UserInfo info) {
		this.info = info;
	}

	public UserProfileInfo getProfile() {
		return profile;
	}

	public void setProfile(UserProfileInfo profile) {
		this.profile = profile;
	}
}
