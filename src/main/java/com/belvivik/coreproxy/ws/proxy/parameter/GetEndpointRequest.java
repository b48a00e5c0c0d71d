/*
 * Request to look up endpoints by EndpointCriteria.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.ws.criteria.EndpointCriteria;

public class GetEndpointRequest extends ServiceProxyRequest {
	private EndpointCriteria criteria;

	public EndpointCriteria getCriteria() {
		// Created lazily on first read, so getCriteria never returns null even though the field
		// starts null.
		if(criteria == null) {
			criteria = new EndpointCriteria();
		}
		return criteria;
	}

	public void setCriteria(EndpointCriteria criteria) {
		if (criteria != null) {
			this.criteria = criteria;
		}
	}
}
