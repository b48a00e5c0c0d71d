/*
 * Request holders for key requests under /key/request, each tagged with the REQUEST sub-service
 * id. The three requests create a key request, query key requests, and update one by id. Create
 * and query keep their structured parameter both as an object and as JSON text, written together
 * through paired setters. In both, a non-empty text that parses to null is logged and cleared. The
 * update takes its id from the path and a status that may not be PENDING.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.data.KeyRequestParam;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.KeyRequestCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("KeyService")
@ServicePath("/key")
@Authentication(required = true)
@Version(0.7)
public class KeyServiceRequest extends ServiceRequest
{
	private static Logger logger = LogManager.getLogger(KeyServiceRequest.class);

	@RequestType(RequestType.ServiceRequestType.CREATE)
	@ServicePath("/request")
	@SubServiceId("REQUEST")
	@Authentication(params = {"type", "params"})
	public static class RequestKey extends KeyServiceRequest
	{
		private String type;
		private KeyRequestParam params;
		private String paramsString;

		// type and params are declared with the same validationError, 1005.
		@ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false, validationError = 1005)
		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		public KeyRequestParam getParams()
		{
			return params;
		}

		public void setParams(KeyRequestParam params)
		{
			this.params = params;
			this.paramsString = JsonUtil.toJsonString(this.params);
		}

		@ServiceParam(name = "params", required = ServiceParam.Required.ALWAYS, allowEmpty = false, validationError = 1005)
		public String getParamsString()
		{
			return paramsString;
		}

		// Stores the text, then parses it as KeyRequestParam. A non-empty string that yields null
		// is logged and the text set to null, so getParamsString then returns null. Null or empty
		// input is stored as given.
		public void setParams(String paramsString)
		{
			this.paramsString = paramsString;
			this.params = JsonUtil.forJsonString(paramsString, KeyRequestParam.class);
			if (this.params == null && !StringUtil.isNullOrEmpty(paramsString))
			{
				logger.warn("Invalid params: {}", paramsString);
				this.paramsString = null;
			}
		}
	}

	@RequestType(RequestType.ServiceRequestType.READ)
	@ServicePath("/request")
	@SubServiceId("REQUEST")
	@Authentication(params = "criteria")
	public static class QueryKeyRequest extends KeyServiceRequest
	{
		private KeyRequestCriteria criteria;
		private String criteriaString;

		public KeyRequestCriteria getCriteria()
		{
			return criteria;
		}

		public void setCriteria(KeyRequestCriteria criteria)
		{
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}

		@ServiceParam(name = "criteria", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
		public String getCriteriaString()
		{
			return criteriaString;
		}

		/**
		 * Follows the same steps as RequestKey.setParams(String), with KeyRequestCriteria as the
		 * target type.
		 */
		public void setCriteria(String criteriaString)
		{
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, KeyRequestCriteria.class);
			if (this.criteria == null && !StringUtil.isNullOrEmpty(criteriaString))
			{
				logger.warn("Invalid criteria string: {}", criteriaString);
				this.criteriaString = null;
			}
		}
	}

	/**
	 * The path carries keyRequestId, which the PATH getter below binds. All three parameters are
	 * in the authentication list.
	 */
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@ServicePath("/request/{keyRequestId}")
	@SubServiceId("REQUEST")
	@Authentication(required = true, params = {"keyRequestId", "status", "reference"})
	public static class UpdateKeyRequest extends KeyServiceRequest
	{
		private String keyRequestId;
		private String status;
		private String reference;

		// Status is required, and the excludes list rules out PENDING as a value.
		@ServiceParam(required = ServiceParam.Required.ALWAYS, excludes = "PENDING")
		public String getStatus()
		{
			return status;
		}

		public void setStatus(String status)
		{
			this.status = status;
		}

		@ServiceParam(type = ServiceParam.Type.PATH)
		public String getKeyRequestId()
		{
			return keyRequestId;
		}

		public void setKeyRequestId(String keyRequestId)
		{
			this.keyRequestId = keyRequestId;
		}

		@ServiceParam
		public String getReference()
		{
			return reference;
		}

		public void setReference(String reference)
		{
			this.reference = reference;
		}
	}
}
