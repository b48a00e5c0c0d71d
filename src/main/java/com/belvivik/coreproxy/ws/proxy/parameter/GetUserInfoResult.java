/*
 * Result of a user info query holding a list of UserInfo records and a separate total; either
 * field stays null until set.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.UserInfo;

import java.util.List;

public class GetUserInfoResult extends ServiceProxyResult {
	private Long total;
	private List<UserInfo> users;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public void setUsers(List<UserInfo> users) {
		this.users = users;
	}
}
