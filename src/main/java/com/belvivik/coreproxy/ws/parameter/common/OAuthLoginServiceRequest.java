/*
 * Adds OAuth token login as a variant of the normal login Create request, under /oauth with its
 * own sub-service id. It keeps the parent's signed-string layout and puts the client id, provider
 * and token into it through the buildLoginAuthString hook.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;

public class OAuthLoginServiceRequest extends LoginServiceRequest {

	/** Login with a token of an OAuth provider; signed with the client key (and the endpoint key). */
	@ServicePath("/oauth")
	@SubServiceId("OAUTH")
	public static class TokenLogin extends LoginServiceRequest.Create {
		private String clientId;
		private String token;
		private String provider;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getProvider() {
			return provider;
		}

		public void setProvider(String provider) {
			this.provider = provider;
		}

		/**
		 * The parent's buildAuthString places these three values between the endpoint id and the
		 * nonce. Changing their order changes the signed string.
		 */
		@Override
		protected void buildLoginAuthString(StringBuilder buff) {
			addToAuthString(buff, clientId);
			addToAuthString(buff, provider);
			addToAuthString(buff, token);
		}
	}
}
