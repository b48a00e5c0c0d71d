/*
 * Defines request parameter objects for a user web service, with one nested subclass per operation
 * (query, create, update, delete). Class annotations declare the path, request type, version,
 * authentication parameters and which getters supply service parameters, along with their
 * validation error codes. Each JSON-carried parameter is held twice, as an object and as its JSON
 * string, and every setter keeps the pair in step by serializing or parsing. Update inherits
 * Create's info and profile handling, password masking and status check, re-declares those two
 * parameters at class level without the required setting Create gives them, and adds a user taken
 * from the path.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.UserStatus;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.validator.Validator;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParams;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.UserCriteria;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("UserService")
@ServicePath("/u")
@Version(value=0.5, supported=0.2)
@Authentication(required=true)
public class UserServiceRequest extends ServiceRequest {
	private static Logger logger = LogManager.getLogger(UserServiceRequest.class);
	
	protected static Validator validator = new Validator();

	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(params={"criteria"})
	@Version(value=0.5, supported=0.5)
	public static class Query extends UserServiceRequest {
		// criteriaString and criteria mirror each other, and whichever setCriteria overload runs
		// last decides both.
		private String criteriaString = null;
		
		private UserCriteria criteria;

		public UserCriteria getCriteria() {
			return criteria;
		}

		public void setCriteria(UserCriteria criteria) {
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}
		
		// The annotation exposes the JSON string, not the UserCriteria object, as the "criteria"
		// service parameter.
		@ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=1005)
		public String getCriteriaString() {
			return criteriaString;
		}
		
		// Unlike Create's string setters, this keeps criteriaString even when parsing yields null.
		public void setCriteria(String criteriaString) {
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, UserCriteria.class);
		}
	}
	
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params={"info", "profile"})
	public static class Create extends UserServiceRequest {

		protected UserInfo info = null;

		protected String infoString = null;
		
		protected UserProfileInfo profile = null;
		
		protected String profileString = null;
		
		public UserInfo getInfo() {
			return info;
		}

		public void setInfo(UserInfo info) {
			this.info = info;
			infoString = JsonUtil.toJsonString(info);
		}
		
		// When a non-null string parses to null, the string is cleared as well, so both fields end
		// null and the required, non-empty "info" parameter is left unset rather than holding text
		// with no object behind it.
		public void setInfo(String infoString) {
			this.infoString = infoString;
			info = JsonUtil.forJsonString(infoString, UserInfo.class);
			if (infoString != null && info == null) {
				logger.warn("UserInfo deserializtion failed. offending string: {}", infoString);
				this.infoString = null;
			}
		}

		@ServiceParam(name="info", required=ServiceParam.Required.ALWAYS, allowEmpty=false, applyValidator=true, validationError=3006)
		public String getInfoString() {
			return infoString;
		}

		public UserProfileInfo getProfile() {
			return profile;
		}
		
		public void setProfile(UserProfileInfo profile) {
			this.profile = profile;
			profileString = JsonUtil.toJsonString(profile);
		}
		
		// Same pairing as setInfo(String): an unparsable profile string clears both profile and
		// profileString.
		public void setProfile(String profileString) {
			this.profileString = profileString;
			profile = JsonUtil.forJsonString(profileString, UserProfileInfo.class);
			if (profileString != null && profile == null) {
				logger.warn("Profile deserializtion failed. offending string: {}", profileString);
				this.profileString = null;
			}
		}
		
		@ServiceParam(name="profile", required=ServiceParam.Required.ALWAYS, allowEmpty=false, applyValidator=true, validationError=3006)
		public String getProfileString() {
			return profileString;
		}
		
		// Masks the password only in what gets logged: parses the "info" entry, overwrites the
		// password, puts the pretty-printed JSON into the map, logs through super, then puts the
		// original string back so the caller's map ends as it started.
		@Override
		protected void logParameters(Map<String, Object> params) {
			if (params == null) {
				return;
			}
			String infoString = null;
			if (params.containsKey("info")) {
				infoString = params.get("info").toString();
				UserInfo info = JsonUtil.forJsonString(infoString, UserInfo.class);
				if (info != null) {
					info.setPassword("** Password stripped **");
					params.put("info", JsonUtil.toJsonString(info, true));
				}
			}
			// Logging happens while the map holds the masked copy, and must precede the restore
			// below.
			super.logParameters(params);
			if (infoString != null) {
				params.put("info", infoString);
			}
		}

		// Base validation runs first and any nonzero code is returned unchanged; otherwise info
		// already marked TERMINATED gives 4002, and 0 means valid.
		@Override
		public int validate() {
			int status = super.validate();
			if (status != 0) {
				return status;
			}
			
			if (info != null && info.hasStatus(UserStatus.TERMINATED)) {
				return 4002;
			}
			
			return 0;
		}
	}
	
	@ServicePath("/{user}")
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(params={"user"})
	@ServiceParams( {
			@ServiceParam(name="info", allowEmpty=false, applyValidator=true, validationError=3006), 
			@ServiceParam(name="profile", allowEmpty=false, applyValidator=true, validationError=3006)})
	public static class Update extends Create {
		
		// Filled from the "/{user}" path segment, which is also the only authentication parameter
		// for an update.
		protected String user;

		@ServiceParam(type=ServiceParam.Type.PATH, validationError=2006)
		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}
	}
	
	/**
	 * Carries only the path user and no body parameters.
	 */
	@ServicePath("/{user}")
	@RequestType(RequestType.ServiceRequestType.DELETE)
	@Authentication(params={"user"})
	public static class Delete extends UserServiceRequest {
		
		protected String user;

		@ServiceParam(type=ServiceParam.Type.PATH, validationError=2006)
		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}
		
	}
}
