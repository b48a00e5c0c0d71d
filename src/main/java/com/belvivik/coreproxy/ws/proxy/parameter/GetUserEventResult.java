/*
 * Result of a user event query: a list of UserEventInfo entries and a separate total count, both
 * null until their setters run.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.UserEventInfo;

import java.util.List;

public class GetUserEventResult extends ServiceProxyResult {
	private Long total;
	private List<UserEventInfo> list;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<UserEventInfo> getList() {
		return list;
	}

	public void setList(List<UserEventInfo> list) {
		this.list = list;
	}
}
