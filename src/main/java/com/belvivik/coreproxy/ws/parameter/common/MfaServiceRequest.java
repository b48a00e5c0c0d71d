package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.mfa.MfaType;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

@ServiceName("MfaService")
@ServicePath("/mfa")
@Version(0.8)
@Authentication(required=true)
public class MfaServiceRequest extends ServiceRequest {

	/** Registers the user for MFA of the given type; the result holds the OTP URL to enrol. */
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params={"type"})
	public static class Create extends MfaServiceRequest {
		private MfaType type;

		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public MfaType getType() {
			return type;
		}

		public void setType(MfaType type) {
			this.type = type;
		}
	}

	/** Verifies an MFA code of the enrolment. */
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(params={"code"})
	public static class Update extends MfaServiceRequest {
		private Long code;

		@ServiceParam(required=ServiceParam.Required.ALWAYS)
		public Long getCode() {
			return code;
		}

		public void setCode(Long code) {
			this.code = code;
		}
	}

	/** Turns MFA off for a user (the caller when none is given). */
	@RequestType(RequestType.ServiceRequestType.DELETE)
	@Authentication(params={"user"})
	public static class Delete extends MfaServiceRequest {
		private String user;

		@ServiceParam
		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}
	}
}
