/*
 * Result of listing a company's users, holding a list of UserInfo records that stays null until
 * set.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.UserInfo;

import java.util.List;

public class ListCompanyUserResult extends ServiceProxyResult {
	private List<UserInfo> users;

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
}
