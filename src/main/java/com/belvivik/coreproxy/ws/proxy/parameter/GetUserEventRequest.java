/*
 * Request to query user events by UserEventCriteria; the criteria starts non-null and null is
 * ignored on set, so getCriteria never returns null.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.UserEventCriteria;

public class GetUserEventRequest extends ServiceProxyRequest {
	private UserEventCriteria criteria = new UserEventCriteria();

	public UserEventCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(UserEventCriteria criteria) {
		if (criteria != null) {
			this.criteria = criteria;
		}
	}

}
