/*
 * Result holding a list of endpoint info; the list starts null and the setter accepts null.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.EndpointInfo;

import java.util.List;

public class ListUserEndpointResult extends ServiceProxyResult {

	private List<EndpointInfo> list;

	public List<EndpointInfo> getList() {
		return list;
	}

	public void setList(List<EndpointInfo> list) {
		this.list = list;
	}
}
