/*
 * Defines the signup-form service's requests as one outer composite request whose nested
 * subclasses each stand for one operation: reading forms by criteria, updating, submitting a new
 * signup, approving and deleting. Annotations on each subclass set its request type, HTTP method,
 * path and the parameters authentication covers, and its getters marked @ServiceParam supply the
 * values. Read and Signup build a backing object in their constructor and forward every parameter
 * getter to it, so callers fill that object or swap it through the setter. Approve and Delete keep
 * plain string fields instead.
 */
package com.belvivik.vaultproxy.ws.parameter.form;

import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.HttpMethod;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.SignupFormCriteria;
import com.belvivik.coreproxy.ws.parameter.CompositeServiceRequest;
import com.belvivik.vaultproxy.ws.data.SignupFormInfo;

@ServicePath("/form/signup")
@ServiceName("SignupFormService")
@Version(0.1)
public class SignupFormServiceRequest extends CompositeServiceRequest {
	/**
	 * Every subclass constructor reaches this one through the implicit super() call, so all
	 * operations share the "SignupForm" name.
	 */
	public SignupFormServiceRequest() {
		super("SignupForm");
	}

	@RequestType(ServiceRequestType.READ)
	@Authentication(
		required = true,
		params = {"id", "company", "date", "status", "signupServiceId", "signupServiceName", "orderBy", "ascending", "offset", "limit"}
	)
	public static class Read extends SignupFormServiceRequest {
		// Non-null as long as only the constructor and setCriteria assign it, so the getters below
		// dereference it without a check.
		protected SignupFormCriteria criteria;

		public Read() {
			criteria = new SignupFormCriteria();
		}

		public SignupFormCriteria getCriteria() {
			return criteria;
		}

		public void setCriteria(SignupFormCriteria criteria) {
			// A null argument keeps the current criteria instead of clearing it; to reset every
			// filter, pass a new empty SignupFormCriteria.
			if (criteria != null) {
				this.criteria = criteria;
			}
		}

		@ServiceParam
		public String getId() {
			return criteria.getId();
		}

		@ServiceParam
		public String getCompany() {
			return criteria.getCompany();
		}

		@ServiceParam
		public String getDate() {
			return criteria.getDate();
		}

		@ServiceParam
		public String getStatus() {
			return criteria.getStatus();
		}

		@ServiceParam
		public String getSignupServiceId() {
			return criteria.getSignupServiceId();
		}

		@ServiceParam
		public String getSignupServiceName() {
			return criteria.getSignupServiceName();
		}

		@ServiceParam
		public String getOrderBy() {
			return criteria.getOrderBy();
		}

		@ServiceParam
		public Boolean getAscending() {
			// Returns the boxed value as given, so an unset direction stays null rather than
			// becoming false; offset and limit below behave the same way.
			return criteria.getAscending();
		}

		@ServiceParam
		public Integer getOffset() {
			return criteria.getOffset();
		}

		@ServiceParam
		public Integer getLimit() {
			return criteria.getLimit();
		}
	}

	/**
	 * Has no members of its own; Approve extends it and adds the form id and status.
	 */
	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required = true)
	public static class Update extends SignupFormServiceRequest {}

	/**
	 * Authentication is off here, making this the only operation in the class open without it, and
	 * it is sent as POST.
	 */
	@RequestType(value = ServiceRequestType.CREATE, method = HttpMethod.POST)
	@Authentication(required = false)
	public static class Signup extends SignupFormServiceRequest {
		/**
		 * Uses the same null-proof pattern as Read.criteria: built in the constructor and kept
		 * when setInfo gets null, so the seven getters below can forward to it.
		 */
		protected SignupFormInfo info;

		public Signup() {
			info = new SignupFormInfo();
		}

		public SignupFormInfo getInfo() {
			return info;
		}

		public void setInfo(SignupFormInfo info) {
			if (info != null) {
				this.info = info;
			}
		}

		@ServiceParam
		public String getName() {
			return info.getName();
		}

		@ServiceParam
		public String getEmail() {
			return info.getEmail();
		}

		@ServiceParam
		public String getPhone() {
			return info.getPhone();
		}

		@ServiceParam
		public String getTitle() {
			return info.getTitle();
		}

		@ServiceParam
		public String getAddress() {
			return info.getAddress();
		}

		@ServiceParam
		public String getCompany() {
			return info.getCompany();
		}

		@ServiceParam
		public String getDescription() {
			return info.getDescription();
		}
	}

	/**
	 * Declares its own /approve path and extends Update rather than the outer class directly.
	 */
	@ServicePath("/approve")
	@Authentication(required = true, params = {"formId", "status"})
	public static class Approve extends SignupFormServiceRequest.Update {
		protected String formId;
		protected String status;

		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 2022)
		public String getFormId() {
			return formId;
		}

		public void setFormId(String formId) {
			this.formId = formId;
		}

		// Required like formId, but without allowEmpty = false, and it reports a different
		// validation code.
		@ServiceParam(required = Required.ALWAYS, validationError = 4002)
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	@RequestType(ServiceRequestType.DELETE)
	@Authentication(required = true, params = "formId")
	public static class Delete extends SignupFormServiceRequest {
		/**
		 * Rules match Approve.formId: required, non-empty and reported with the same validation
		 * code.
		 */
		protected String formId;

		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 2022)
		public String getFormId() {
			return formId;
		}

		public void setFormId(String formId) {
			this.formId = formId;
		}
	}
}
