/*
 * Two-step OpenID login. RequestHandle is sent without a session and asks for a handle and the
 * provider's authentication URL; it signs its own string of client id, provider, callback and
 * return address. Login extends the normal login Create and adds the client id and handle to the
 * signed string through buildLoginAuthString. The handle that RequestHandle's result returns is
 * the value Login sends.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;

public class OpenIdLoginServiceRequest extends LoginServiceRequest {

	/** Asks the service for an OpenID handle and the provider's URL to authenticate at; signed with the client key. */
	@ServicePath("/openid/handle")
	@SubServiceId("OPENID_HANDLE")
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(required=false)
	public static class RequestHandle extends OpenIdLoginServiceRequest {
		/**
		 * RequestHandle extends this outer class rather than LoginServiceRequest.Create, so it has
		 * none of the nonce or endpoint-id parameters.
		 */
		private String clientId;
		private String provider;
		private String callback;
		private String returnTo;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		@ServiceParam
		public String getCallback() {
			return callback;
		}

		public void setCallback(String callback) {
			this.callback = callback;
		}

		@ServiceParam
		public String getReturnTo() {
			return returnTo;
		}

		public void setReturnTo(String returnTo) {
			this.returnTo = returnTo;
		}

		/**
		 * Replaces the whole signed string rather than using the login hook, so no requestor
		 * username, endpoint id or nonce is signed. The optional callback and returnTo are passed
		 * to addToAuthString even when they are unset.
		 */
		@Override
		protected void buildAuthString(StringBuilder buff) {
			addToAuthString(buff, getWebServiceId());
			addToAuthString(buff, clientId);
			addToAuthString(buff, provider);
			addToAuthString(buff, callback);
			addToAuthString(buff, returnTo);
			addToAuthString(buff, getTimestamp());
			addToAuthString(buff, getVersion());
		}
	}

	/** Login with a handle the provider has authenticated; signed with the client key (and the endpoint key). */
	@ServicePath("/openid")
	@SubServiceId("OPENID")
	public static class Login extends LoginServiceRequest.Create {
		private String clientId;
		private String handle;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getHandle() {
			return handle;
		}

		public void setHandle(String handle) {
			this.handle = handle;
		}

		/**
		 * The order is client id and then handle; the parent's buildAuthString places both between
		 * the endpoint id and the nonce.
		 */
		@Override
		protected void buildLoginAuthString(StringBuilder buff) {
			addToAuthString(buff, clientId);
			addToAuthString(buff, handle);
		}
	}
}
