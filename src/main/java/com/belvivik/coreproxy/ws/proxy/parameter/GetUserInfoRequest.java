/*
 * Request to look up user info by UserCriteria; the criteria starts non-null and the setter
 * ignores null, so it is always usable.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.UserCriteria;

public class GetUserInfoRequest extends ServiceProxyRequest {
	private UserCriteria criteria = new UserCriteria();

	public UserCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(UserCriteria criteria) {
		if (criteria != null) {
			this.criteria = criteria;
		}
	}
}
