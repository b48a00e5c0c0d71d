/*
 * Request parameter holders for a generic entity service addressed by an entity name in the path.
 * The base class maps entityName onto the module name of CompositeServiceRequest, so the nested
 * create, read, update and delete requests all share it. Create, read and update are generic and
 * take a class in their constructor. The JSON parser uses that class to turn the text parameter
 * into a typed object. Each of the three keeps the object and its JSON text together through two
 * setters.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.ListCriteria;
import com.belvivik.coreproxy.ws.parameter.CompositeServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("EntityService")
@ServicePath("/e/{entityName}")
@Version(0.4)
public class EntityServiceRequest extends CompositeServiceRequest
{
	private static Logger logger = LogManager.getLogger(EntityServiceRequest.class);

	/**
	 * The path value has no field of its own here; it is stored and read as the parent's module
	 * name.
	 */
	@ServiceParam(type= ServiceParam.Type.PATH, validationError = 2002)
	public String getEntityName()
	{
		return super.getModuleName();
	}

	public void setEntityName(String entityName)
	{
		super.setModuleName(entityName);
	}

	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(required = true, params = "info")
	public static class Create<T> extends EntityServiceRequest
	{
		protected Class<T> entityType;
		protected T info;
		protected String infoString;

		/**
		 * The class given here is the target type used when setInfo parses text.
		 */
		public Create(Class<T> type)
		{
			this.entityType = type;
		}

		public T getInfo()
		{
			return info;
		}

		public void setInfo(T info)
		{
			this.info = info;
			this.infoString = JsonUtil.toJsonString(info);
		}

		/**
		 * Stores the text, then parses it as entityType. If the text is non-empty but parsing
		 * gives null, the failure is logged and the text is cleared, so the info parameter then
		 * reads as null. Null or empty text is stored as given.
		 */
		public void setInfo(String infoString)
		{
			this.infoString = infoString;
			this.info = JsonUtil.forJsonString(infoString, entityType);
			if (this.info == null && !StringUtil.isNullOrEmpty(infoString))
			{
				logger.warn("Failed to deserialize string to {}. Offending string: {}", entityType, infoString);
				this.infoString = null;
			}
		}

		@ServiceParam(name="info", required = ServiceParam.Required.ALWAYS, allowEmpty = false,
				applyValidator = true, validationError = 3006)
		public String getInfoString()
		{
			return infoString;
		}
	}

	@RequestType(RequestType.ServiceRequestType.READ)
	@Authentication(required = true, params = "criteria")
	public static class Read<T extends ListCriteria> extends EntityServiceRequest
	{
		protected Class<T> criteriaType;
		protected T criteria;
		protected String criteriaString;

		public Read(Class<T> criteriaType)
		{
			this.criteriaType = criteriaType;
		}

		public T getCriteria()
		{
			return criteria;
		}

		public void setCriteria(T criteria)
		{
			this.criteria = criteria;
			this.criteriaString = JsonUtil.toJsonString(criteria);
		}

		/**
		 * Follows the same steps as Create.setInfo, with criteriaType as the target: a non-empty
		 * string that parses to null is logged and the text set to null.
		 */
		public void setCriteria(String criteriaString)
		{
			this.criteriaString = criteriaString;
			this.criteria = JsonUtil.forJsonString(criteriaString, criteriaType);
			if (this.criteria == null && !StringUtil.isNullOrEmpty(criteriaString))
			{
				logger.warn("Failed to deserialize string to {}. Offending string: {}", criteriaType, criteriaString);
				this.criteriaString = null;
			}
		}

		@ServiceParam(name="criteria", required = ServiceParam.Required.ALWAYS, allowEmpty = false,
			validationError = 1005)
		public String getCriteriaString()
		{
			return criteriaString;
		}
	}

	@ServicePath("/{id}")
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(required = true, params = {"id", "info"})
	public static class Update<T> extends EntityServiceRequest
	{
		protected String id;
		protected Class<T> entityType;
		protected T info;
		protected String infoString;

		public Update(Class<T> entityType)
		{
			this.entityType = entityType;
		}

		@ServiceParam(type = ServiceParam.Type.PATH, validationError = 2003)
		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}

		public T getInfo()
		{
			return info;
		}

		public void setInfo(T info)
		{
			this.info = info;
			this.infoString = JsonUtil.toJsonString(info);
		}

		// The same steps as Create.setInfo: the conditions are checked in the other order, with
		// the same effect.
		public void setInfo(String infoString)
		{
			this.infoString = infoString;
			this.info = JsonUtil.forJsonString(infoString, entityType);
			if (!StringUtil.isNullOrEmpty(infoString) && this.info == null)
			{
				logger.warn("Not a valid object of type {}. Offending string: {}", entityType, infoString);
				this.infoString = null;
			}
		}

		@ServiceParam(name="info", required = ServiceParam.Required.ALWAYS, allowEmpty = false,
				applyValidator = true, validationError = 3006)
		public String getInfoString()
		{
			return infoString;
		}
	}

	@ServicePath("/{id}")
	@RequestType(RequestType.ServiceRequestType.DELETE)
	@Authentication(required = true, params = "id")
	public static class Delete extends EntityServiceRequest
	{
		protected String id;

		@ServiceParam(type = ServiceParam.Type.PATH)
		public String getId()
		{
			return id;
		}

		public void setId(String id)
		{
			this.id = id;
		}
	}
}
