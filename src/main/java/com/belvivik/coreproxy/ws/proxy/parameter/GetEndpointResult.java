/*
 * Proxy result holding a total count and a list of endpoints. Both start null, so callers must
 * check for null before using them.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.EndpointInfo;

import java.util.List;

public class GetEndpointResult extends ServiceProxyResult {
	private Long total;
	private List<EndpointInfo> list;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<EndpointInfo> getList() {
		return list;
	}

	public void setList(List<EndpointInfo> list) {
		this.list = list;
	}
}
