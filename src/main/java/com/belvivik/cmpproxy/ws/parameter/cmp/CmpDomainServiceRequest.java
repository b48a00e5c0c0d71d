/*
 * Defines the requests of the domain sub-service under /domain, with one nested subclass per
 * operation: Query, Create, Update and Remove. Each subclass carries its request type and the
 * parameter names listed for authentication, and exposes its values through @ServiceParam getters.
 * Query takes a typed criteria object but stores it as a JSON string, so every request here holds
 * only strings. Update and Remove address a domain by id.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpcommon.ws.criteria.CmpDomainCriteria;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;

@ServicePath("/domain")
@SubServiceId("DOMAIN")
public class CmpDomainServiceRequest extends CmpServiceRequest {

	@RequestType(ServiceRequestType.READ)
	@Authentication(required=true,params={"criteria"})
	public static class Query extends CmpDomainServiceRequest {
		private String criteriaString;

		@ServiceParam(name="criteria",required=Required.ALWAYS,allowEmpty=false)
		public String getCriteriaString() {
			return criteriaString;
		}

		// Serialises at once through JsonUtil, which returns null on failure and so leaves the
		// required criteria parameter unset.
		public void setCriteria(CmpDomainCriteria criteria) {
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}
	}

	@RequestType(ServiceRequestType.CREATE)
	@Authentication(required=true,params={"domain","companyId"})
	public static class Create extends CmpDomainServiceRequest {
		private String domain;
		private String companyId;

		// Only domain is marked required and non-empty; companyId below has a bare @ServiceParam
		// with no such rule.
		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		@ServiceParam
		public String getCompanyId() {
			return companyId;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}
	}

	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=true,params={"id","domain","companyId","status"})
	public static class Update extends CmpDomainServiceRequest {
		// Only id is marked required; domain, companyId and status have bare @ServiceParam
		// annotations.
		private String id;
		private String domain;
		private String companyId;
		// Status travels as free text rather than CmpDomainStatus, so this class does not check
		// its value.
		private String status;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		@ServiceParam
		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		@ServiceParam
		public String getCompanyId() {
			return companyId;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

		@ServiceParam
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}

	@RequestType(ServiceRequestType.DELETE)
	@Authentication(required=true,params={"id"})
	public static class Remove extends CmpDomainServiceRequest {
		private String id;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}
	}
}
