/*
 * Request carrying the id of the company whose users are to be listed.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ListCompanyUserRequest extends ServiceProxyRequest {
	private String companyId;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
}
