package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("LoginService")
@ServicePath("/login")
@Version(value=0.8, supported=0.1)
@Authentication(required=true)
public class LoginServiceRequest extends ServiceRequest {

	/**
	 * Login: there is no session key yet, so the client signs {@link #getAuthString()} itself
	 * with the key derived from the user's salted password (and the endpoint key).
	 */
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(required=false)
	public static class Create extends LoginServiceRequest {
		private String nonce;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getNonce() {
			return nonce;
		}

		public void setNonce(String nonce) {
			this.nonce = nonce;
		}

		@ServiceParam(name="epid", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1003)
		public String getEpid() {
			return cred == null ? null : cred.getEndpointId();
		}

		@Override
		protected void buildAuthString(StringBuilder buff) {
			addToAuthString(buff, getWebServiceId());
			addToAuthString(buff, getRequestorUsername());
			addToAuthString(buff, getEpid());
			buildLoginAuthString(buff);
			addToAuthString(buff, nonce);
			addToAuthString(buff, getTimestamp());
			addToAuthString(buff, getVersion());
		}

		/** The values a kind of login adds to the signed string, between the endpoint id and the nonce. */
		protected void buildLoginAuthString(StringBuilder buff) {
		}
	}

	/** Renews the session key; with an MFA code it completes a login waiting for MFA. */
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(params={"mfaCode"})
	public static class Update extends LoginServiceRequest {
		private Long mfaCode;

		@ServiceParam
		public Long getMfaCode() {
			return mfaCode;
		}

		public void setMfaCode(Long mfaCode) {
			this.mfaCode = mfaCode;
		}
	}

	/** Logout: ends the session. */
	@RequestType(RequestType.ServiceRequestType.DELETE)
	public static class Delete extends LoginServiceRequest {
	}
}
