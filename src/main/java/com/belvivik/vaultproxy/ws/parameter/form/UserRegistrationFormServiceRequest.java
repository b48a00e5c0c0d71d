/*
 * Defines the user-registration form service's requests as nested subclasses of one composite
 * request: reading by criteria, submitting a registration, updating a form's info, approving and
 * deleting. Read and UpdateInfo take their structured input as a single JSON string parameter and
 * keep it paired with a parsed object, converting in both directions with JsonUtil inside
 * overloaded setters. UserRegistration instead forwards one getter per field to a backing info
 * object. Approve and UpdateInfo share the Update base and are told apart by their path and
 * sub-service id.
 */
package com.belvivik.vaultproxy.ws.parameter.form;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.HttpMethod;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.UserRegistrationFormCriteria;
import com.belvivik.coreproxy.ws.parameter.CompositeServiceRequest;
import com.belvivik.vaultproxy.ws.data.UserRegistrationFormInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("UserRegistrationFormService")
@ServicePath("/form/userreg")
@Version(0.5)
public class UserRegistrationFormServiceRequest extends CompositeServiceRequest {
	/**
	 * One logger shared by all nested classes; only Read.setCriteria writes to it.
	 */
	private static final Logger		logger		= LogManager.getLogger(UserRegistrationFormServiceRequest.class);

	/**
	 * Each operation's constructor reaches this one, giving all of them the "UserRegistrationForm"
	 * name.
	 */
	public UserRegistrationFormServiceRequest() {
		super("UserRegistrationForm");
	}

	@RequestType(ServiceRequestType.READ)
	@Authentication(required = true, params = "criteria")
	public static class Read extends UserRegistrationFormServiceRequest {
		/**
		 * No constructor sets this, so criteria and criteriaString are both null until a setter
		 * runs.
		 */
		private UserRegistrationFormCriteria	criteria;
		private String					criteriaString;

		public UserRegistrationFormCriteria getCriteria() {
			return criteria;
		}

		/**
		 * Serializes at once, so getCriteriaString, the value exposed as the criteria parameter,
		 * matches the object just set. A bare null argument to setCriteria does not compile
		 * because both overloads accept it; cast it to pick one.
		 */
		public void setCriteria(UserRegistrationFormCriteria criteria) {
			this.criteria = criteria;
			criteriaString = JsonUtil.toJsonString(criteria);
		}
		
		@ServiceParam(name = "criteria", required=Required.ALWAYS)
		public String getCriteriaString() {
			return criteriaString;
		}
		
		/**
		 * Parses the text into criteria. If a non-null string yields no object, it logs a warning
		 * and clears criteriaString, so the required criteria parameter reads as missing instead
		 * of carrying text with no matching object. A null input logs nothing and leaves both
		 * fields null.
		 */
		public void setCriteria(String criteriaString) {
			this.criteriaString = criteriaString;
			criteria = JsonUtil.forJsonString(criteriaString, UserRegistrationFormCriteria.class);
			if (criteriaString != null && criteria == null) {
				logger.warn("Invalid criteria string: {}", criteriaString);
				this.criteriaString = null;
			}
		}
	}

	@RequestType(ServiceRequestType.UPDATE)
	public static class Update extends UserRegistrationFormServiceRequest {}

	/**
	 * The only operation in this class with authentication turned off; it is sent as POST.
	 */
	@RequestType(value = ServiceRequestType.CREATE, method = HttpMethod.POST)
	@Authentication(required = false)
	public static class UserRegistration extends UserRegistrationFormServiceRequest {
		/**
		 * Built in the constructor and kept when setInfo gets null, so the nine getters below can
		 * forward to it without a check.
		 */
		protected UserRegistrationFormInfo info;

		public UserRegistration() {
			info = new UserRegistrationFormInfo();
		}

		public UserRegistrationFormInfo getInfo() {
			return info;
		}

		public void setInfo(UserRegistrationFormInfo info) {
			if (info != null) {
				this.info = info;
			}
		}

		@ServiceParam
		public String getFirstname() {
			return info.getFirstName();
		}

		@ServiceParam
		public String getLastname() {
			return info.getLastName();
		}

		@ServiceParam
		public String getEmail() {
			return info.getEmail();
		}

		@ServiceParam
		public String getPhoneNumber() {
			return info.getPhoneNumber();
		}

		@ServiceParam
		public String getTitle() {
			return info.getTitle();
		}

		@ServiceParam
		public String getDepartment() {
			return info.getDepartment();
		}

		@ServiceParam
		public String getCircle() {
			return info.getCircle();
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

	@ServicePath("/info")
	@SubServiceId("INFO")
	@Authentication(required = true, params = "info")
	public static class UpdateInfo extends Update {
		/**
		 * Unlike UserRegistration.info, this starts null, and setInfo(UserRegistrationFormInfo)
		 * stores null as well.
		 */
		protected UserRegistrationFormInfo	info;
		protected String			infoStr;

		/**
		 * The info parameter is the JSON text, not the object, and it must be present and
		 * non-empty.
		 */
		@ServiceParam(name = "info", required = Required.ALWAYS, allowEmpty = false, validationError = 3006)
		public String getInfoStr() {
			return infoStr;
		}

		public UserRegistrationFormInfo getInfo() {
			return info;
		}

		/**
		 * Serializes immediately, so the exposed string stays in step with the object.
		 */
		public void setInfo(UserRegistrationFormInfo info) {
			this.info = info;
			infoStr = JsonUtil.toJsonString(info);
		}

		/**
		 * Unlike Read.setCriteria, this runs no check after parsing. Text that does not parse
		 * leaves info as whatever forJsonString returns, while infoStr keeps the raw text, so the
		 * info parameter still reads as present.
		 */
		public void setInfo(String infoStr) {
			this.info = JsonUtil.forJsonString(infoStr, UserRegistrationFormInfo.class);
			this.infoStr = infoStr;
		}
	}

	@ServicePath("/approve")
	@SubServiceId("APPROVE")
	@Authentication(required = true, params = {"formId", "status"})
	public static class Approve extends Update {
		protected String formId;
		protected String status;

		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 2022)
		public String getFormId() {
			return formId;
		}

		public void setFormId(String formId) {
			this.formId = formId;
		}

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
	public static class Delete extends UserRegistrationFormServiceRequest {
		/**
		 * Takes only the form id, with the same rules and validation code as Approve.formId.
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
