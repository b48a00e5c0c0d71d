/*
 * Result of listing a company's circles: a list of CircleInfo objects that stays null until
 * setCircles is called.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.data.CircleInfo;

import java.util.List;

public class ListCompanyCircleResult extends ServiceProxyResult {
	private List<CircleInfo> circles;

	public List<CircleInfo> getCircles() {
		return circles;
	}

	public void setCircles(List<CircleInfo> circles) {
		this.circles = circles;
	}
}
