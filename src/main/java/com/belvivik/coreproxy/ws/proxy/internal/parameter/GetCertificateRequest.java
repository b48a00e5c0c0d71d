/*
 * Request parameters for looking up certificates by circle, by user or both, optionally narrowed
 * to a set of credential statuses. isValid first runs the parent check and then requires at least
 * one of circle id or user to be non-empty. The circle id string can also be set and read as a
 * list, stored as JSON.
 */
package com.belvivik.coreproxy.ws.proxy.internal.parameter;

import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetCertificateRequest extends ServiceProxyRequest {
	private final static Logger logger = LogManager.getLogger(GetCertificateRequest.class);

	private String circleId;
	private String user;
	private Set<SecurityCredentialStatus> allowedStatus;

	@Override
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		// Either field alone is enough; the request fails only when both are null or empty.
		if (StringUtil.isNullOrEmpty(circleId) && StringUtil.isNullOrEmpty(user)) {
			logger.warn("Circle Id and user cannot be both null/empty.");
			return false;
		}
		return true;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}
	
	public List<String> getCircleIdList() {
		return StringUtil.getList(this.circleId);
	}
	
	/**
	 * Stores the list as a JSON string in the same field, so getCircleId then returns JSON text;
	 * getCircleIdList reads the field back through StringUtil.getList.
	 */
	public void setCircleIdList(List<String> circleIds) {
		this.circleId = JsonUtil.toJsonString(circleIds);
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public Set<SecurityCredentialStatus> getAllowedStatus() {
		return allowedStatus;
	}

	public void setAllowedStatus(Set<SecurityCredentialStatus> allowedStatus) {
		this.allowedStatus = allowedStatus;
	}
}
