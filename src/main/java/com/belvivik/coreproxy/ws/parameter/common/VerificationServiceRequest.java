/*
 * Describes the verification service's request classes, which need no authentication. Request
 * carries an email to start a verification and Check carries the email plus a code. Annotations on
 * each class give its path, sub-service id and request type. Annotations on the getters give the
 * validation rules for each field.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("VerificationService")
@ServicePath("/verify")
@Authentication(required=false)
@Version(0.6)
public class VerificationServiceRequest extends ServiceRequest {

	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@ServicePath("/request")
	@SubServiceId("REQUEST")
	public static class Request extends VerificationServiceRequest {
		
		private String email;

		/**
		 * Email is always required and is checked against this pattern, with validationError 1023
		 * on a mismatch. Check declares the same rule again for its own email.
		 */
		@ServiceParam(required=ServiceParam.Required.ALWAYS, regex="\\b[a-zA-Z0-9._%+-:]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b", validationError=1023)
		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}
	}
	
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@ServicePath("/check")
	@SubServiceId("CHECK")
	public static class Check extends VerificationServiceRequest {
		
		private String email;
		
		private String code;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, regex="\\b[a-zA-Z0-9._%+-:]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,4}\\b", validationError=1023)
		public String getEmail() {
			return email;
		}

		public void setEmail(String email) {
			this.email = email;
		}

		/**
		 * The code is always required, and allowEmpty=false rejects an empty string too. No
		 * pattern is applied to its content.
		 */
		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}
	}
}
