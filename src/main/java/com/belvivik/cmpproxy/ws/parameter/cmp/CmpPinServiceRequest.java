/*
 * Defines the PIN sub-service requests under /pin: Query with JSON-serialised criteria, Update
 * carrying a new PIN, and Auth. Auth replaces the path and sub-service id inherited from the outer
 * class and needs no authentication. It overrides buildAuthString so that the signed text is built
 * from its own fields.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpcommon.ws.criteria.CmpPinCriteria;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;

@ServicePath("/pin")
@SubServiceId("PIN")
public class CmpPinServiceRequest extends CmpServiceRequest {

	@RequestType(ServiceRequestType.READ)
	@Authentication(required=true,params={"criteria"})
	public static class Query extends CmpPinServiceRequest {
		private String criteriaString;

		@ServiceParam(name="criteria",required=Required.ALWAYS,allowEmpty=false)
		public String getCriteriaString() {
			return criteriaString;
		}

		public void setCriteria(CmpPinCriteria criteria) {
			// Serialised at once; a JsonUtil failure yields null and leaves criteria unset.
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}
	}

	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=true,params={"pin"})
	public static class Update extends CmpPinServiceRequest {
		private String pin;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getPin() {
			return pin;
		}

		public void setPin(String pin) {
			this.pin = pin;
		}
	}

	/**
	 * PIN login: no session yet, so the client signs {@link #getAuthString()} itself with the hashed PIN.
	 */
	@ServicePath("/auth")
	@SubServiceId("PIN_AUTH")
	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=false)
	public static class Auth extends CmpPinServiceRequest {
		private String userId;
		private String systemId;
		/**
		 * Supplied by the caller and included in the signed string, so each login can sign
		 * different text.
		 */
		private String nonce;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=2014)
		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1402)
		public String getSystemId() {
			return systemId;
		}

		public void setSystemId(String systemId) {
			this.systemId = systemId;
		}

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getNonce() {
			return nonce;
		}

		public void setNonce(String nonce) {
			this.nonce = nonce;
		}

		@Override
		protected void buildAuthString(StringBuilder buff) {
			addToAuthString(buff, getWebServiceId());
			addToAuthString(buff, userId);
			addToAuthString(buff, systemId);
			addToAuthString(buff, nonce);
			addToAuthString(buff, getTimestamp());
			addToAuthString(buff, getVersion());
		}
	}
}
