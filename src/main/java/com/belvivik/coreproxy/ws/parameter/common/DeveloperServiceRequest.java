/*
 * Defines the developer key requests; all three share the KEY sub-service id and the /key path and
 * differ in request type. Query carries criteria as an object with its JSON string, and only the
 * string is exposed as a parameter. Create and Update keep enum-like values as plain strings
 * checked against fixed lists, with extra setters that accept the enum types.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.DeveloperStatus;
import com.belvivik.common.enumeration.DeveloperType;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.DeveloperCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("DeveloperService")
@ServicePath("/developer")
@Version(0.8)
public class DeveloperServiceRequest extends ServiceRequest {
	private static Logger			logger = LogManager.getLogger(DeveloperServiceRequest.class);
	
	@SubServiceId("KEY")
	@ServicePath("/key")	
	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(required=true, params= {"criteria"})
	public static class Query extends DeveloperServiceRequest {
		private DeveloperCriteria criteria;
		private String criteriaString;
		
		public DeveloperCriteria getCriteria() { return(criteria); }
		public void setCriteria(DeveloperCriteria criteria) {
			this.criteria = criteria;
			// Keeps the JSON text in step so the exposed parameter is set when an object is given.
			criteriaString = JsonUtil.toJsonString(criteria);
		}
		
		@ServiceParam(name="criteria", required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getCriteriaString() { return(criteriaString); }
		// Parses the text. A non-empty string that does not parse is logged and cleared to null,
		// so it fails the non-empty check; null or empty text is kept as given.
		public void setCriteria(String criteriaString) {
			this.criteriaString = criteriaString;
			criteria = JsonUtil.forJsonString(criteriaString, DeveloperCriteria.class);
			if ((criteria == null) && (! StringUtil.isNullOrEmpty(this.criteriaString))) {
				logger.warn("Invalid criteria string: {}", criteriaString);
				this.criteriaString = null;
			}
		}
	}
	
	@SubServiceId("KEY")
	@ServicePath("/key")	
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(required=true, params= {"type"})
	public static class Create extends DeveloperServiceRequest {
		private String type;
		
		// Only WEB, IOS, ANDROID or DESKTOP pass; anything else fails with 3008.
		@ServiceParam(required=ServiceParam.Required.ALWAYS, includes={"WEB", "IOS", "ANDROID", "DESKTOP"}, allowEmpty=false, validationError=3008)
		public String getType() { return(type); }
		public void setType(String type) { this.type = type; }
		// Turns the enum into its string so it faces the same includes check as raw text.
		public void setType(DeveloperType type) { this.type = StringUtil.getString(type); }
	}
	
	@SubServiceId("KEY")
	@ServicePath("/key")	
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(required=true, params= {"id", "status"})
	public static class Update extends DeveloperServiceRequest {
		private String id;
		private String status;
		
		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false, validationError=2003)
		public String getId() { return(id); }
		public void setId(String id) { this.id = id; }

		// Only ACTIVE, LOCKED or REVOKED pass; other values fail with 4002.
		@ServiceParam(required=ServiceParam.Required.ALWAYS, includes={"ACTIVE", "LOCKED", "REVOKED"}, allowEmpty=false, validationError=4002)
		public String getStatus() { return(status); }
		public void setStatus(String status) { this.status = status; }
		public void setStatus(DeveloperStatus status) { this.status = StringUtil.getString(status); }
	}
	
}
