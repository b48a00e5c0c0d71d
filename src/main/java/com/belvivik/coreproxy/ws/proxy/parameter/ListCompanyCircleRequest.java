/*
 * Request naming, by its id string, the company whose circles are to be listed.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ListCompanyCircleRequest extends ServiceProxyRequest {
	private String companyId;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
