/*
 * Request parameters for the rights service: each nested class is one sub-request with its own
 * path, sub-service id and `@ServiceParam` getters that define the parameters it exposes. The
 * query sub-requests extend `Read`, and their ids match the `SubReadType` constants.
 * `RequestQuery` and `AccessQuery` hold no fields of their own; every getter reads through to a
 * criteria object. `Create` and `Update` turn wire values (integer rights codes, millisecond
 * timestamps, JSON-encoded lists) into typed fields. `Create` also adds date checks that run after
 * the inherited validation passes.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.ResourceAccessCriteria;
import com.belvivik.common.ws.criteria.RightsRequestCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;

/**
 * Request parameters of the access rights service: querying rights requests,
 * resource access and targets, reading the inbox and outbox, creating access
 * requests and updating the status of requests.
 */
@ServiceName("RightsService")
@ServicePath("/rights")
@Authentication(required=true)
@Version(value=0.5, supported=0.2)
public class RightsServiceRequest extends ServiceRequest {

	/**
	 * Shared parent of the five query sub-requests, carrying the READ request type.
	 */
	@RequestType(RequestType.ServiceRequestType.READ)
	public static class Read extends RightsServiceRequest {}
	
	public enum SubReadType {
		REQUEST_QUERY,
		ACCESS_QUERY,
		TARGET_QUERY,
		INBOX,
		OUTBOX
	}
	
	/**
	 * Query rights requests by the given criteria.
	 */
    @ServicePath("/requests")
    @Authentication(params={"id", "requestor", "approver", "targetUser", "targetCircle", 
    		"company", "status", "owner", "type", "resourceType", "resourceId", "reason",
    		"requested", "approved", "orderBy", "ascending", "offset", "limit"})
	@SubServiceId("REQUEST_QUERY")
	public static class RequestQuery extends Read {
		
		// Created eagerly, and `setCriteria` keeps the current object when given null, so the
		// getters below dereference `c` without a null check.
		protected RightsRequestCriteria c = new RightsRequestCriteria();
		
		public RightsRequestCriteria getCriteria() {
			return c;
		}
		
		public void setCriteria(RightsRequestCriteria c) {
			if (c != null) {
				this.c = c;
			}
		}

		// There are no per-field setters here; values reach these parameters only through the
		// criteria object, so replacing it with `setCriteria` changes every getter's result at
		// once.
		@ServiceParam
		public String getId() {
			return c.getId();
		}
		
		@ServiceParam
		public String getRequestor() {
			return c.getRequestor();
		}
		
		@ServiceParam
		public String getApprover() {
			return c.getApprover();
		}
		
		@ServiceParam
		public String getTargetUser() {
			return c.getTargetUser();
		}
		
		@ServiceParam
		public String getTargetCircle() {
			return c.getTargetCircle();
		}
		
		@ServiceParam
		public String getCompany() {
			return c.getCompany();
		}
		
		@ServiceParam
		public String getStatus() {
			return c.getStatus();
		}
		
		@ServiceParam
		public String getOwner() {
			return c.getOwner();
		}
		
		@ServiceParam
		public String getType() {
			return c.getType();
		}
		
		@ServiceParam
		public String getResourceType() {
			return c.getResourceType();
		}
		
		@ServiceParam
		public String getResourceId() {
			return c.getResourceId();
		}
		
		@ServiceParam
		public String getReason() {
			return c.getReason();
		}
		
		@ServiceParam
		public String getRequested() {
			return c.getRequested();
		}
		
		@ServiceParam
		public String getApproved() {
			return c.getApproved();
		}
		
		@ServiceParam
		public String getOrderBy() {
			return c.getOrderBy();
		}
		
		// Wrapper types let an unset ordering or paging value come back as null instead of a
		// default.
		@ServiceParam
		public Boolean getAscending() {
			return c.getAscending();
		}
		
		@ServiceParam
		public Integer getOffset() {
			return c.getOffset();
		}
		
		@ServiceParam 
		public Integer getLimit() {
			return c.getLimit();
		}
	}
	
	/**
	 * Query for information about the access rights of the resource.
	 */
	@ServicePath("/access")
	@Authentication(params={"resourceType", "resourceId", "targetType", "targetId",
			"resourceOwner", "resourceCircle"})
	@SubServiceId("ACCESS_QUERY")
	public static class AccessQuery extends Read {
		
		// Same ownership rule as in `RequestQuery`: never replaced by null through `setCriteria`,
		// so the delegating getters need no null check.
		protected ResourceAccessCriteria c = new ResourceAccessCriteria();

		public ResourceAccessCriteria getCriteria() {
			return c;
		}
		
		public void setCriteria(ResourceAccessCriteria c) {
			if (c != null) {
				this.c = c;
			}
		}
		
		@ServiceParam
		public String getResourceType() {
			return c.getResourceType();
		}
		
		// Declared as depending on `resourceType`, so an id is tied to a type; `targetId` is
		// paired with `targetType` the same way.
		@ServiceParam(depends={"resourceType"})
		public String getResourceId() {
			return c.getResourceId();
		}
		
		@ServiceParam
		public String getTargetType() {
			return c.getTargetType();
		}
		
		@ServiceParam(depends={"targetType"})
		public String getTargetId() {
			return c.getTargetId();
		}
		
		@ServiceParam
		public String getResourceOwner() {
			return c.getResourceOwner();
		}
		
		@ServiceParam
		public String getResourceCircle() {
			return c.getResourceCircle();
		}
	}
	
	/**
	 * Provide a list of rights associated with the target by the resource.
	 */
	@ServicePath("/target/{resourceType}/{resourceId}")
	@SubServiceId("TARGET_QUERY")
	@Authentication(params={"resourceType", "resourceId"})
	public static class TargetQuery extends Read {
		
		protected String resourceType;
		protected String resourceId;
		
        // Bound from the `{resourceType}` path segment; the validation codes 4009 and 4010 are the
        // same ones `Create` uses for these two fields.
        @ServiceParam(type=ServiceParam.Type.PATH, validationError=4009)
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		
        @ServiceParam(type=ServiceParam.Type.PATH, validationError=4010)
		public String getResourceId() {
			return resourceId;
		}
		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}
	}
	
	/**
	 * List of rights pending approval for the owner.
	 */
	@ServicePath("/inbox")
	@SubServiceId("INBOX")
	@Authentication(params={"resourceOwner", "includeAllItems"})
	public static class ReadInbox extends Read {
		
		// Filled only through the setters; these fields start out null.
		protected String resourceOwner;
		protected Boolean includeAllItems;
		
		@ServiceParam
		public String getResourceOwner() {
			return resourceOwner;
		}
		public void setResourceOwner(String ownerId) {
			this.resourceOwner = ownerId;
		}
		
		@ServiceParam
		public Boolean getIncludeAllItems() {
			return includeAllItems;
		}
		public void setIncludeAllItems(Boolean includeAllItems) {
			this.includeAllItems = includeAllItems;
		}
	}
	
	/**
	 * List of resources pending approval to be accessed by the target.
	 */
	@ServicePath("/outbox")
	@SubServiceId("OUTBOX")
	@Authentication(params={"targetId", "includeAllItems"})
	public static class ReadOutbox extends Read {
		
		// Same shape as `ReadInbox`, but keyed by target instead of owner.
		protected String targetId;
		protected Boolean includeAllItems;
		
		@ServiceParam
		public String getTargetId() {
			return targetId;
		}
		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}
		
		@ServiceParam
		public Boolean getIncludeAllItems() {
			return includeAllItems;
		}
		public void setIncludeAllItems(Boolean includeAllItems) {
			this.includeAllItems = includeAllItems;
		}
	}
	
	/**
	 * Create an access request for target. 
	 */
	@RequestType(RequestType.ServiceRequestType.CREATE)
	@Authentication(params={"resourceType", "resourceId", "targetType", "targetId",
			"rights", "reason", "validFrom", "expiry"})
	public static class Create extends RightsServiceRequest {
		
		protected String resourceType;
		protected String resourceId;
		protected String targetType;
		protected String targetId;
		protected String reason;
		// Starts as `AccessRights.none()`, so an unset request still has a rights code. Only
		// `setRights(null)` or `setRights((Integer) null)` makes it null, which the required
		// "rights" parameter then sees as missing.
		protected AccessRights rights = AccessRights.none();
		protected Date validFrom;
		protected Date expiry;
		
        @ServiceParam(required=ServiceParam.Required.ALWAYS, 
        		validationError=4009)
		public String getResourceType() {
			return resourceType;
		}
		public void setResourceType(String resourceType) {
			this.resourceType = resourceType;
		}
		
        @ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false,
        		validationError=4010)
		public String getResourceId() {
			return resourceId;
		}
		public void setResourceId(String resourceId) {
			this.resourceId = resourceId;
		}
		
		@ServiceParam(required=ServiceParam.Required.ALWAYS,
				validationError=4011)
		public String getTargetType() {
			return targetType;
		}
		public void setTargetType(String targetType) {
			this.targetType = targetType;
		}
		
		@ServiceParam(required=ServiceParam.Required.ALWAYS, allowEmpty=false,
				validationError=4012)
		public String getTargetId() {
			return targetId;
		}
		public void setTargetId(String targetId) {
			this.targetId = targetId;
		}
		
		@ServiceParam
		public String getReason() {
			return reason;
		}
		public void setReason(String reason) {
			this.reason = reason;
		}
		
		// Exposes the rights as an integer code under the name "rights"; `getRights` returns the
		// object form used by callers.
		@ServiceParam(name="rights", required=ServiceParam.Required.ALWAYS,
				validationError=4001)
		public Integer getRightsCode() {
			return (rights == null) ? null : rights.getRights();
		}
		public AccessRights getRights() {
			return rights;
		}
		public void setRights(AccessRights rights) {
			this.rights = rights;
		}
		// Builds a new `AccessRights` from the code, so the object is not shared with the caller;
		// null clears the field.
		public void setRights(Integer code) {
			if (code != null) {
				this.rights = new AccessRights(code);
			} else {
				this.rights = null;
			}
		}
		
		@ServiceParam
		public Date getValidFrom() {
			return validFrom;
		}
		public void setValidFrom(Date startDate) {
			this.validFrom = startDate;
		}
		// Zero or negative values clear the date instead of storing it. For example, 0 gives null
		// rather than the epoch, and 1000 gives one second after the epoch.
		public void setValidFrom(Long milliseconds) {
			if (milliseconds != null && milliseconds > 0) {
				this.validFrom = new Date(milliseconds);
			} else {
				this.validFrom = null;
			}
		}
		
		@ServiceParam
		public Date getExpiry() {
			return expiry;
		}
		public void setExpiry(Date expiry) {
			this.expiry = expiry;
		}
		// Same rule as `setValidFrom(Long)`: non-positive or null milliseconds leave `expiry`
		// null.
		public void setExpiry(Long milliseconds) {
			if (milliseconds != null && milliseconds > 0) {
				this.expiry = new Date(milliseconds);
			} else {
				this.expiry = null;
			}
		}
		
	    //
	    // additional validation of the rights request
	    //
	    @Override
	    public int validate() {
	    	
	    	// Check for generic errors.
	    	int error = super.validate();
	    	// Errors from the inherited validation, such as missing required parameters, are
	    	// returned first, so the date checks only run on an otherwise valid request.
	    	if (error != 0) {
	    		return error;
	    	}

	    	// Check rights expiry date to make sure that it is in 
	    	// the future and validFrom is valid.
	    	if (expiry != null) {
	    		// Taken once, so the past-expiry test compares against a single instant.
	    		Date now = new Date();
	    		// An expiry already in the past is rejected with 1020.
	    		if (expiry.before(now)) {
	    			return 1020;
	    		}
	    		// A start after the expiry also gives 1020. For example, expiry = now + 1 day and
	    		// validFrom = now + 2 days fails here. When `expiry` is null neither check runs,
	    		// so `validFrom` alone is never tested.
	    		if (validFrom != null && validFrom.after(expiry)) {
	    			return 1020;
	    		}
	    	}

	    	// Zero signals that the request passed all checks.
	    	return 0;
	    }
	}
	
	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(params={"list", "status"})
	public static class Update extends RightsServiceRequest {

        protected String status;
        protected List<String> list;
        // Wire form of `list`, which is what the required "list" parameter reads. Both `setList`
        // overloads keep it in step with `list`.
        protected String list_str;
        
        public List<String> getList() {
        	return list;
        }
        
        @ServiceParam(name="list", required=ServiceParam.Required.ALWAYS, allowEmpty=false)
        public String getListString() {
        	return list_str;
        }
        
        // Serialises the list to JSON for `list_str`. A null list leaves `list_str` as an empty
        // string, whereas the String overload leaves it null for empty input.
        public void setList(List<String> list) {
        	this.list = list;
        	if (list != null) {
        		this.list_str = JsonUtil.toJsonString(list);
        	} else {
        		this.list_str = "";
        	}
        }
        
        public void setList(String listString) {
        	if (StringUtil.isNullOrEmpty(listString)) {
        		this.list = null;
        	} else {
        		// Parses the JSON array into strings; for example, `["a","b"]` becomes a
        		// two-element list.
        		this.list = JsonUtil.forJsonString(listString, new TypeReference<List<String>>() {});
        	}
        	
        	// Keeps the caller's exact string only when parsing produced a list. Empty input or a
        	// null parse result leaves `list_str` null, so the parameter reads as missing.
        	this.list_str = (this.list == null) ? null : listString;
        }
        
        // Required on every update; a missing status is reported with code 4002.
        @ServiceParam(required=ServiceParam.Required.ALWAYS, validationError=4002)
        public String getStatus() {
        	return status;
        }
        public void setStatus(String status) {
        	this.status = status;
        }
	}	
}
