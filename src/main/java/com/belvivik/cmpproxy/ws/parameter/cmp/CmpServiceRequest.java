/*
 * Defines the request parameter classes for the "CmpService" service, one nested subclass per
 * operation, each tagged with its path, sub-service id, request type and authentication needs.
 * Structured inputs (criteria, system config, CMP request) are held twice: as the raw JSON string,
 * which is the annotated service parameter, and as the parsed object. The overloaded setters keep
 * each pair in step by converting through JsonUtil in whichever direction the caller supplies.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpcommon.config.CmpSystemConfig;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpcommon.ws.cmp.params.CmpRequest;
import com.belvivik.cmpcommon.ws.criteria.CmpSystemCriteria;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("CmpService")
@ServicePath("/cmp")
@Version(0.8)
public class CmpServiceRequest extends ServiceRequest {
	/**
	 * Shared by all nested classes to warn when a JSON conversion fails in either direction.
	 */
	private static final Logger logger = LogManager.getLogger(CmpServiceRequest.class);

	@ServicePath("/config")
	@SubServiceId("CONFIG")
	@RequestType(ServiceRequestType.READ)
	@Authentication(required=false)
	public static class GetConfig extends CmpServiceRequest {
		private String gateway;

		@ServiceParam
		public String getGateway() {
			return gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}
	}

	@ServicePath("/system")
	@SubServiceId("SYSTEM")
	@RequestType(ServiceRequestType.READ)
	@Authentication(required=true,params={"criteria"})
	public static class QuerySysConfig extends CmpServiceRequest {
		private String criteriaString;
		private CmpSystemCriteria criteria;

		// The required, non-empty check applies to this string form rather than to the parsed
		// criteria object.
		@ServiceParam(name="criteria",required=Required.ALWAYS,allowEmpty=false)
		public String getCriteriaString() {
			return criteriaString;
		}

		// Parses the JSON and, if a non-null string yields no object, clears the string too, so
		// the required "criteria" parameter reads as absent instead of holding text nothing can
		// use; e.g. "{bad" logs a warning and leaves both fields null. A null argument logs no
		// warning.
		public void setCriteria(String criteriaString) {
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, CmpSystemCriteria.class);
			if ((this.criteriaString != null) && (this.criteria == null)) {
				logger.warn("Invalid criteria: {}",criteriaString);
				this.criteriaString = null;
			}
		}

		public CmpSystemCriteria getCriteria() {
			return criteria;
		}

		// Reverse direction: serializes the object, and if that gives null for a non-null object,
		// drops the object so the pair never disagrees.
		public void setCriteria(CmpSystemCriteria criteria) {
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(criteria);
			if ((criteriaString == null) && (this.criteria != null)) {
				logger.warn("Unable to convert criteria to string.");
				this.criteria = null;
			}
		}
	}

	@ServicePath("/system")
	@SubServiceId("SYSTEM")
	@RequestType(ServiceRequestType.CREATE)
	@Authentication(required=true,params={"sysConfig"})
	public static class CreateSysConfig extends CmpServiceRequest {
		private String sysConfigString;
		private CmpSystemConfig sysConfig;

		@ServiceParam(name="sysConfig",required=Required.ALWAYS,allowEmpty=false)
		public String getSysConfigString() {
			return sysConfigString;
		}

		// Invalid JSON clears both halves, so the required "sysConfig" check sees nothing.
		public void setSysConfig(String sysConfigString) {
			this.sysConfigString = sysConfigString;
			this.sysConfig = JsonUtil.forJsonString(sysConfigString, CmpSystemConfig.class);
			if ((this.sysConfigString != null) && (this.sysConfig == null)) {
				logger.warn("Invalid system config string: {}",sysConfigString);
				this.sysConfigString = null;
			}
		}

		public CmpSystemConfig getSysConfig() {
			return sysConfig;
		}

		// A config that cannot be serialized is discarded rather than kept without its string
		// form.
		public void setSysConfig(CmpSystemConfig sysConfig) {
			this.sysConfig = sysConfig;
			this.sysConfigString = JsonUtil.toJsonString(sysConfig);
			if ((this.sysConfigString == null) && (this.sysConfig != null)) {
				logger.warn("Unable to convert system config to string");
				this.sysConfig = null;
			}
		}
	}

	@ServicePath("/system")
	@SubServiceId("SYSTEM")
	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=true,params={"systemId","sysConfig"})
	public static class UpdateSysConfig extends CmpServiceRequest {
		private String systemId;
		private String sysConfigString;
		private CmpSystemConfig sysConfig;

		// Uses the same validationError code as the systemId getters in RemoveSysConfig and
		// TokenRequest.
		@ServiceParam(required=Required.ALWAYS,validationError=1402,allowEmpty=false)
		public String getSystemId() {
			return systemId;
		}

		public void setSystemId(String systemId) {
			this.systemId = systemId;
		}

		@ServiceParam(name="sysConfig",required=Required.ALWAYS,allowEmpty=false)
		public String getSysConfigString() {
			return sysConfigString;
		}

		// Same clearing rule as in CreateSysConfig: an unparsable string leaves both fields null.
		public void setSysConfig(String sysConfigString) {
			this.sysConfigString = sysConfigString;
			this.sysConfig = JsonUtil.forJsonString(sysConfigString, CmpSystemConfig.class);
			if ((this.sysConfigString != null) && (this.sysConfig == null)) {
				logger.warn("Invalid system config string: {}",sysConfigString);
				this.sysConfigString = null;
			}
		}

		public CmpSystemConfig getSysConfig() {
			return sysConfig;
		}

		// Keeps the pair consistent when the caller supplies an object instead of a string.
		public void setSysConfig(CmpSystemConfig sysConfig) {
			this.sysConfig = sysConfig;
			this.sysConfigString = JsonUtil.toJsonString(sysConfig);
			if ((this.sysConfigString == null) && (this.sysConfig != null)) {
				logger.warn("Unable to convert system config to string");
				this.sysConfig = null;
			}
		}
	}

	@ServicePath("/system")
	@SubServiceId("SYSTEM")
	@RequestType(ServiceRequestType.DELETE)
	@Authentication(required=true,params={"systemId"})
	public static class RemoveSysConfig extends CmpServiceRequest {
		private String systemId;

		@ServiceParam(required=Required.ALWAYS,validationError=1402,allowEmpty=false)
		public String getSystemId() {
			return systemId;
		}

		public void setSystemId(String systemId) {
			this.systemId = systemId;
		}
	}

	@ServicePath("/token")
	@SubServiceId("TOKEN")
	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=false)
	public static class TokenRequest extends CmpServiceRequest {
		private String systemId;
		private String userId;
		private String password;
		private Boolean refresh;
		
		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1402)
		public String getSystemId() {
			return systemId;
		}
		
		public void setSystemId(String systemId) {
			this.systemId = systemId;
		}

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=2014)
		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * Optional; stays null unless setRefresh is called.
		 */
		@ServiceParam
		public Boolean getRefresh() {
			return refresh;
		}
		
		public void setRefresh(Boolean refresh) {
			this.refresh = refresh;
		}
	}
	
	/**
	 * Shared base for the auth and trans requests. Unlike the other pairs, these setters never
	 * clear a half on failure, so the string can be set while the parsed object is null.
	 */
	public static class CmpTransBase extends CmpServiceRequest {
		private CmpRequest cmpRequest;
		private String cmpRequestString;
		
		public CmpRequest getCmpRequest() {
			return this.cmpRequest;
		}
		
		/**
		 * Re-parses the stored string on each call instead of casting the base object, so the
		 * result is built as the requested subtype.
		 */
		public <T extends CmpRequest> T getCmpRequest(Class<T> clazz) {
			return JsonUtil.forJsonString(this.getCmpRequestString(), clazz);
		}
		
		/**
		 * Overwrites the string with this object's serialized form.
		 */
		public void setCmpRequest(CmpRequest cmpRequest) {
			this.cmpRequest = cmpRequest;
			this.cmpRequestString = JsonUtil.toJsonString(cmpRequest);
		}
		
		@ServiceParam(name="cmpRequest",required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getCmpRequestString() {
			return this.cmpRequestString;
		}
		
		/**
		 * Stores the string as given even if parsing it as the base CmpRequest gives null.
		 */
		public void setCmpRequest(String cmpRequestString) {
			this.cmpRequestString = cmpRequestString;
			this.cmpRequest = JsonUtil.forJsonString(cmpRequestString, CmpRequest.class);
		}
	}

	@ServicePath("/auth")
	@SubServiceId("AUTH")
	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=false,params={"cmpRequest","epid","ts","ver"})
	public static class CmpAuth extends CmpTransBase {
		public CmpAuthRequest getCmpAuthRequest() {
			// Typed view of the same cmpRequest string, parsed as CmpAuthRequest.
			return this.getCmpRequest(CmpAuthRequest.class);
		}
		
		@ServiceParam(name="epid",required=Required.ALWAYS,validationError=1003)
		public String getEpid() {
			return this.cred.getEndpointId();
		}
	}

	@ServicePath("/trans")
	@SubServiceId("TRANS")
	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=true,params={"cmpRequest"})
	public static class CmpTrans extends CmpTransBase {
	}	
}
