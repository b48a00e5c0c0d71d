/*
 * Proxy result holding a total count and a list of circles. Both start null, so callers must check
 * for null before using them.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.CircleInfo;

import java.util.List;

public class GetCircleResult extends ServiceProxyResult {
	private Long total;
	private List<CircleInfo> circles;

	public Long getTotal() {
		return total;
	}

	public void setTotal(Long total) {
		this.total = total;
	}

	public List<CircleInfo> getCircles() {
		return circles;
	}

	public void setCircles(List<CircleInfo> circles) {
		this.circles = circles;
	}
}
