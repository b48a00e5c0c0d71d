/*
 * Defines the requests of the gateway sub-service under /gateway, with one nested subclass per
 * operation, each tagged with its request type and the parameter names listed for authentication.
 * Values are exposed through @ServiceParam getters. Typed inputs such as criteria and the gateway
 * configuration are turned into JSON strings when set, so the request holds only strings. Create
 * names a gateway by code, while Update and Remove identify it through the gateway parameter.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpcommon.config.CmpGatewayConfig;
import com.belvivik.cmpcommon.ws.criteria.CmpGatewayCriteria;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;

@ServicePath("/gateway")
@SubServiceId("GATEWAY")
public class CmpGatewayServiceRequest extends CmpServiceRequest {

	@RequestType(ServiceRequestType.READ)
	@Authentication(required=true,params={"criteria"})
	public static class Query extends CmpGatewayServiceRequest {
		private String criteriaString;

		@ServiceParam(name="criteria",required=Required.ALWAYS,allowEmpty=false)
		public String getCriteriaString() {
			return criteriaString;
		}

		public void setCriteria(CmpGatewayCriteria criteria) {
			// Serialises at once; JsonUtil returns null on failure, leaving the required criteria
			// parameter unset.
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}
	}

	@RequestType(ServiceRequestType.CREATE)
	@Authentication(required=true,params={"code","companyId","gatewayConfig"})
	public static class Create extends CmpGatewayServiceRequest {
		private String code;
		private String companyId;
		private String gatewayConfigString;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		@ServiceParam
		public String getCompanyId() {
			return companyId;
		}

		public void setCompanyId(String companyId) {
			this.companyId = companyId;
		}

		// Goes out under the name gatewayConfig while the field holds JSON text, which is why the
		// getter and setter names differ.
		@ServiceParam(name="gatewayConfig",required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getGatewayConfigString() {
			return gatewayConfigString;
		}

		public void setGatewayConfig(CmpGatewayConfig gatewayConfig) {
			this.gatewayConfigString = JsonUtil.toJsonString(gatewayConfig);
		}
	}

	@RequestType(ServiceRequestType.UPDATE)
	@Authentication(required=true,params={"gateway","status","gatewayConfig"})
	public static class Update extends CmpGatewayServiceRequest {
		// Names the gateway to change; status and gatewayConfig below are not annotated as
		// required.
		private String gateway;
		private String status;
		private String gatewayConfigString;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getGateway() {
			return gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}

		@ServiceParam
		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		@ServiceParam(name="gatewayConfig")
		public String getGatewayConfigString() {
			return gatewayConfigString;
		}

		public void setGatewayConfig(CmpGatewayConfig gatewayConfig) {
			// A null config keeps the parameter null instead of serialising it, so an update can
			// leave the configuration out and change only the status.
			this.gatewayConfigString = (gatewayConfig == null) ? null : JsonUtil.toJsonString(gatewayConfig);
		}
	}

	@RequestType(ServiceRequestType.DELETE)
	@Authentication(required=true,params={"gateway"})
	public static class Remove extends CmpGatewayServiceRequest {
		private String gateway;

		@ServiceParam(required=Required.ALWAYS,allowEmpty=false,validationError=1005)
		public String getGateway() {
			return gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}
	}
}
