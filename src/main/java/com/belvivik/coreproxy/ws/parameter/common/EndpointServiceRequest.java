/*
 * Declares the request parameter holders for the endpoint service as nested subclasses: a query, a
 * create, an update that extends create, and a delete. On each subclass, class annotations set the
 * request kind and list the parameters used for authentication, and the getters marked with
 * @ServiceParam describe the service parameters. The query criteria and the delete list are each
 * kept twice, as an object and as JSON text. Each matching pair of setters rewrites both, so the
 * two forms stay in step. Create adds date checks on top of the inherited validation, and Update
 * inherits them.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParams;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.EndpointCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("EndpointService")
@ServicePath("/ep")
@Authentication(required = true)
@Version(0.3)
public class EndpointServiceRequest extends ServiceRequest
{
	private static Logger logger = LogManager.getLogger(EndpointServiceRequest.class);

	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(params = "criteria")
	@Version(value = 0.5, supported = 0.5)
	public static class Query extends EndpointServiceRequest
	{
		/**
		 * JSON text of the criteria. The parameter annotation sits on this field's getter, so the
		 * text is the form exposed under the name criteria.
		 */
		private String criteriaString = null;
		private EndpointCriteria criteria;

		public EndpointCriteria getCriteria()
		{
			return criteria;
		}

		public void setCriteria(EndpointCriteria criteria)
		{
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}

		@ServiceParam(name="criteria", required = ServiceParam.Required.ALWAYS,
				allowEmpty = false, validationError = 1005)
		public String getCriteriaString()
		{
			return criteriaString;
		}

		/**
		 * Keeps the text exactly as given and replaces the object with whatever the parser returns
		 * for it. Unlike the typed setter below, the text is not cleared when parsing yields
		 * nothing.
		 */
		public void setCriteria(String criteriaString)
		{
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, EndpointCriteria.class);
		}
	}

	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params= {"circle", "assetTag", "key", "type", "validFrom", "expiry", "description"} )
	public static class Create extends EndpointServiceRequest
	{
		protected String circle;
		protected String type;
		protected String key;
		protected String assetTag;
		protected Long validFrom;
		protected Long expiry;
		protected String description;

		// Runs the inherited checks first and returns their code if it is nonzero. Only when
		// expiry is set and positive does it return 1020, for an expiry already in the past or a
		// validFrom at or after expiry. Both values are read as epoch milliseconds through Date.
		// Example: an expiry one hour ahead with an equal validFrom fails the second test. An
		// expiry of null or 0 skips both tests, so validFrom goes unchecked.
		@Override
		public int validate()
		{
			int code = super.validate();
			if (code != 0)
				return code;
			if (expiry != null && expiry > 0)
			{
				if (new Date(expiry).before(new Date()))
				{
					logger.warn("Expire in the past? not allowed.");
					return 1020;
				}
				if (validFrom != null && validFrom >= expiry)
				{
					logger.warn("Expire before effective date? not allowed.");
					return 1020;
				}
			}
			return 0;
		}

		@ServiceParam
		public String getCircle()
		{
			return circle;
		}

		public void setCircle(String circle)
		{
			this.circle = circle;
		}

		@ServiceParam(required = ServiceParam.Required.ALWAYS, validationError = 7002)
		public String getType()
		{
			return type;
		}

		public void setType(String type)
		{
			this.type = type;
		}

		@ServiceParam(required = ServiceParam.Required.ALWAYS)
		public String getKey()
		{
			return key;
		}

		public void setKey(String key)
		{
			this.key = key;
		}

		@ServiceParam(required = ServiceParam.Required.ALWAYS)
		public String getAssetTag()
		{
			return assetTag;
		}

		public void setAssetTag(String assetTag)
		{
			this.assetTag = assetTag;
		}

		@ServiceParam
		public Long getValidFrom()
		{
			return validFrom;
		}

		public void setValidFrom(Long validFrom)
		{
			this.validFrom = validFrom;
		}

		@ServiceParam
		public Long getExpiry()
		{
			return expiry;
		}

		public void setExpiry(Long expiry)
		{
			this.expiry = expiry;
		}

		@ServiceParam
		public String getDescription()
		{
			return description;
		}

		public void setDescription(String description)
		{
			this.description = description;
		}
	}

	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@ServicePath("/{id}")
	@Authentication(params = {"id", "status"})
	@ServiceParams(
	{
		// Re-declares four parameters inherited from Create, by name only, at class level.
		@ServiceParam(name = "circle"),
		@ServiceParam(name = "assetTag"),
		@ServiceParam(name = "key"),
		@ServiceParam(name = "type")
	})
	public static class Update extends Create
	{
		protected String id;
		protected String status;

		@ServiceParam(type = ServiceParam.Type.PATH, validationError = 7001)
		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		// The includes list limits status to ENABLED or DISABLED, with error 4002 declared for it.
		@ServiceParam(includes = { "ENABLED", "DISABLED" }, validationError = 4002)
		public String getStatus()
		{
			return status;
		}

		public void setStatus(String status)
		{
			this.status = status;
		}
	}

	@RequestType(RequestType.ServiceRequestType.DELETE)
	@Authentication(params = "list")
	public static class Delete extends EndpointServiceRequest
	{
		protected List<String> list;
		/**
		 * JSON text of list. The annotated getter exposes this text under the name list.
		 */
		protected String listString;

		@ServiceParam(name = "list", required = ServiceParam.Required.ALWAYS, allowEmpty = false)
		public String getListString()
		{
			return listString;
		}

		public List<String> getList()
		{
			return list;
		}

		public void setList(List<String> list)
		{
			this.list = list;
			this.listString = JsonUtil.toJsonString(list);
		}

		/**
		 * Null or empty input returns at once and leaves both fields as they were. Otherwise the
		 * text is parsed as a list of strings. Any exception is logged and leaves the list null,
		 * and the text is kept only when a list came out. Example: ["a","b"] sets the list to a
		 * and b and keeps the text, while unparsable text leaves both fields null.
		 */
		public void setList(String json)
		{
			if (StringUtil.isNullOrEmpty(json))
				return;
			try
			{
				this.list = JsonUtil.forJsonString(json, new TypeReference<List<String>>() {});
			}
			catch (Exception e)
			{
				logger.warn("Failed to de-serialize string.", e);
				this.list = null;
			}
			this.listString = this.list == null ? null : json;
		}
	}
}
