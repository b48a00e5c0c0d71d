/*
 * Request to look up circles by CircleCriteria.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.CircleCriteria;

public class GetCircleRequest extends ServiceProxyRequest {
	/**
	 * Starts non-null and the setter ignores null, so callers can fill getCriteria() directly.
	 */
	private CircleCriteria criteria = new CircleCriteria();

	public CircleCriteria getCriteria() {
		return criteria;
	}

	public void setCriteria(CircleCriteria criteria) {
		if (criteria != null) {
			this.criteria = criteria;
		}
	}
}
