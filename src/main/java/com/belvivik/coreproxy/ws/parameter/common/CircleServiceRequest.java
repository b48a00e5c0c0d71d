/*
 * Request parameter classes for the circle service, one nested subclass per operation, with
 * annotations giving service name, path, version, request type and the parameters used for
 * authentication. Read keeps its query fields in a CircleCriteria and exposes each through a
 * getter marked as a service parameter. Create and Update hold circle data both as a CircleInfo
 * object and as its JSON string, with each setter keeping the two in step. Delete carries only the
 * circle ID taken from the path.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.enumeration.CircleStatus;
import com.belvivik.common.enumeration.CircleType;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.CircleCriteria;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("CircleService")
@ServicePath("/circle")
@Version(value=0.4, supported=0.2)
public class CircleServiceRequest extends ServiceRequest {
	private static Logger		logger = LogManager.getLogger(CircleServiceRequest.class);
	
	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(params={"id", "name", "user", "role", "companyId",
							"parentCircleId", "circleStatus", "circleType", "registered", 
							"orderBy", "ascending", "offset", "limit"})
	public static class Read extends CircleServiceRequest {
		protected CircleCriteria criteria;
		
		// A fresh criteria is made here so every getter below can delegate without a null check.
		public Read() {
			criteria = new CircleCriteria();
		}
		
		public CircleCriteria getCriteria() { return(criteria); }
		// A null argument is ignored and the current criteria kept, so the getters never see a
		// null criteria.
		public void setCriteria(CircleCriteria criteria) {
			if (criteria == null) return;
			this.criteria = criteria;
		}
		
		// Each getter reads straight from criteria, so replacing the criteria through setCriteria
		// changes every parameter at once.
		@ServiceParam
		public String getId() { return(criteria.getId()); }
		
		@ServiceParam
		public String getName() { return(criteria.getName()); }
		
		@ServiceParam
		public String getUser() { return(criteria.getUser()); }

		@ServiceParam
		public String getRole() { return(criteria.getRole()); }

		@ServiceParam
		public String getCompanyId() { return(criteria.getCompanyId()); }
		
		@ServiceParam
		public String getParentCircleId() { return(criteria.getParentCircleId()); }
		
		@ServiceParam
		public String getCircleStatus() { return(criteria.getCircleStatus()); }
		
		@ServiceParam
		public String getCircleType() { return(criteria.getCircleType()); }
		
		@ServiceParam
		public String getRegistered() { return(criteria.getRegistered()); }
		
		@ServiceParam
		public String getOrderBy() { return(criteria.getOrderBy()); }
		
		@ServiceParam
		public Boolean getAscending() { return(criteria.getAscending()); }
		
		@ServiceParam
		public Integer getOffset() { return(criteria.getOffset()); }
		
		@ServiceParam
		public Integer getLimit() { return(criteria.getLimit()); }
	}
	
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params="info")
	public static class Create extends CircleServiceRequest {
		protected CircleInfo info;
		protected String    info_str;
		
		/**
		 * Returns 0 when the request may proceed, otherwise the code of the first failed check;
		 * e.g. a root-type circle with no name returns 3008, not 2011.
		 */
		@Override
		public int validate() {
			// Base validation runs first, and any nonzero code from it is returned unchanged.
			int result = super.validate();
			if (result != 0) return(result);
			// With no info set, such as when setInfo(String) parsed to null, the result is 1005.
			if (info == null) return 1005;
			if (CircleType.COMPANY_ROOT.name().equals(info.getType()) ||
				CircleType.SYSTEM_ROOT.name().equals(info.getType())) {
				logger.warn("Cannot create root circles from circle service.");
				return(3008);
			}
			if (StringUtil.isNullOrEmpty(info.getParentCircleId()) &&
				StringUtil.isNullOrEmpty(info.getCompanyId())) {
				logger.warn("Parent circle and company ID cannot be both empty.");
				return(2010);
			}
			if (StringUtil.isNullOrEmpty(info.getName())) {
				logger.warn("Circle name cannot be empty.");
				return(2011);
			}
			if (CircleStatus.TERMINATED.equals(info.getStatus())) {
				logger.warn("Cannot create a terminated circle.");
				return(4002);
			}
			return(0);
		}
		
		/**
		 * The JSON string, not the object, is what gets exposed as the info parameter.
		 */
		@ServiceParam(name="info", required=ServiceParam.Required.ALWAYS, allowEmpty=false)
		public String getInfoString() { return(info_str); }
		
		public CircleInfo getInfo() { return(info); }
		/**
		 * Both forms are set so that an object set directly is also reflected in the string
		 * returned by getInfoString.
		 */
		public void setInfo(CircleInfo circle) {
			this.info = circle;
			this.info_str = JsonUtil.toJsonString(circle);
		}
		/**
		 * The raw string is kept even when parsing yields null, in which case info is null and
		 * validate returns 1005.
		 */
		public void setInfo(String circle_str) {
			this.info_str = circle_str;
			info = JsonUtil.forJsonString(info_str, CircleInfo.class);
		}
	}
	
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@ServicePath("/{circleId}")
	@Authentication(params={"circleId", "info"})
	public static class Update extends CircleServiceRequest {
		protected String  circleId;
		protected CircleInfo info;
		protected String  info_str;
		
		@ServiceParam(type=ServiceParam.Type.PATH, validationError=2008)
		public String getCircleId() {
			// With no path ID set, the ID inside info is copied in and stored, so later calls
			// return it even if info is replaced.
			if (StringUtil.isNullOrEmpty(circleId) && (info != null)) {
				circleId = info.getId();
			}
			return(circleId);
		}
		public void setCircleId(String circleId) { this.circleId = circleId; }
		
		@ServiceParam(name="info", required=ServiceParam.Required.ALWAYS)
		public String  getInfoString() { return(info_str); }
		
		public CircleInfo getInfo() { return(info); }
		public void setInfo(CircleInfo circle) {
			this.info = circle;
			this.info_str = JsonUtil.toJsonString(circle);
		}
		// Unlike in Create, the string is kept only when it parses to an object, so a string that
		// yields null clears both fields.
		public void setInfo(String circle_str) {
			this.info = JsonUtil.forJsonString(circle_str, CircleInfo.class);
			if (this.info != null) this.info_str = circle_str;
			else this.info_str = null;
		}
	}

	@RequestType(RequestType.ServiceRequestType.DELETE)
	@ServicePath("/{circleId}")
	@Authentication(params="circleId")
	public static class Delete extends CircleServiceRequest {
		protected String circleId;
		/**
		 * There is no fallback here, unlike in Update: the ID comes only from what was set through
		 * setCircleId.
		 */
		@ServiceParam(type=ServiceParam.Type.PATH, validationError=2008)
		public String getCircleId() { return(circleId); }
		public void setCircleId(String circleId) {
			this.circleId = circleId;
		}
	}
}
