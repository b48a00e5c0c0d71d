/*
 * Base result for proxy calls: request id and status can be set explicitly, otherwise they are
 * read from the attached ServiceClient. getStatusMessage turns the resolved status into text
 * through StatusCode, and toString prints the whole result as indented JSON. The client is hidden
 * from JSON, so serialization carries the resolved values rather than the client.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.fasterxml.jackson.annotation.JsonIgnore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceProxyResult {
	private static final Logger logger = LogManager.getLogger(ServiceProxyResult.class);

	protected String requestId;
	protected ServiceClient client;
	protected Integer status;

	public String getRequestId() {
		// An explicit id wins over the client's; with neither, an empty string is returned rather
		// than null.
		if (requestId != null) {
			return requestId;
		}
		if (client != null) {
			return client.getRequestId();
		}
		return "";
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public Integer getStatus() {
		// Same fallback order as getRequestId, but with no status and no client it logs a warning
		// and returns null.
		if (status != null) {
			return status;
		}
		if (client != null) {
			return client.getLastStatus();
		}
		logger.warn("Status wasn't set. Proxy need to be fixed.");
		return null;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getStatusMessage() {
		Integer status = getStatus();
		// A null status gives an empty message instead of failing on unboxing.
		if (status == null) {
			return "";
		}
		return StatusCode.toString(status.intValue());
	}

	@JsonIgnore
	public ServiceClient getClient() {
		return client;
	}

	@JsonIgnore
	public void setClient(ServiceClient client) {
		this.client = client;
	}

	@Override
	public String toString() {
		return JsonUtil.toJsonString(this, true);
	}
}
