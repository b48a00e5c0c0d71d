/*
 * Password service calls. Reset asks for a reset mail by user name and is sent without a session
 * or signature. Query reads reset records by criteria, using the session authentication it
 * inherits from the class annotation. Query serializes its PasswordResetCriteria to JSON text at
 * the moment it is set.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.PasswordResetCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("PasswordService")
@ServicePath("/password")
@Version(0.8)
@Authentication(required=true)
public class PasswordServiceRequest extends ServiceRequest {

	/** Asks for a password reset mail; the user has no session, so it is not signed. */
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@ServicePath("/reset")
	@SubServiceId("RESET")
	@Authentication(required=false)
	public static class Reset extends PasswordServiceRequest {
		private String username;
		private String callbackUrl;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1023)
		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		/**
		 * Optional, unlike username, which is required and must not be empty.
		 */
		@ServiceParam
		public String getCallbackUrl() {
			return callbackUrl;
		}

		public void setCallbackUrl(String callbackUrl) {
			this.callbackUrl = callbackUrl;
		}
	}

	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(params={"criteria"})
	public static class Query extends PasswordServiceRequest {
		private String criteriaString = null;

		@ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1005)
		public String getCriteriaString() {
			return criteriaString;
		}

		// The JSON is captured at call time, so later changes to the criteria object are not sent
		// unless this is called again.
		public void setCriteria(PasswordResetCriteria criteria) {
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}
	}
}
