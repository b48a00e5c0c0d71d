/*
 * Result of registering an endpoint, returning its id, UUID and status as strings set by the
 * caller, each null until set.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class RegisterEndpointResult extends ServiceProxyResult {
	private String endpointId;
	private String endpointUuid;
	private String endpointStatus;

	public String getEndpointId() {
		return endpointId;
	}

	public void setEndpointId(String endpointId) {
		this.endpointId = endpointId;
	}

	public String getEndpointStatus() {
		return endpointStatus;
	}

	public void setEndpointStatus(String endpointStatus) {
		this.endpointStatus = endpointStatus;
	}

	public String getEndpointUuid() {
		return endpointUuid;
	}

	public void setEndpointUuid(String endpointUuid) {
		this.endpointUuid = endpointUuid;
	}
}
