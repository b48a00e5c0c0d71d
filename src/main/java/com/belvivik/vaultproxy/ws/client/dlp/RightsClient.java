/*
 * A client for a rights service that builds typed request objects and sends each through the
 * inherited getResult call. It counts and pages rights requests, reads inbox and outbox items,
 * queries resource access and the targets holding rights on a resource, creates requests and
 * changes their status. Most methods check their own arguments first. On bad input they set the
 * inherited status field to 100002 and skip the service call. Enum overloads turn their enums into
 * strings with StringUtil.getString and pass them to the string overloads.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.ResourceAccessCriteria;
import com.belvivik.common.ws.criteria.RightsRequestCriteria;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.enumeration.ResourceType;
import com.belvivik.vaultcommon.enumeration.RightsRequestStatus;
import com.belvivik.vaultcommon.enumeration.RightsRequestType;
import com.belvivik.vaultproxy.ws.data.RightsRequestInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.RightsServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.RightsServiceResult;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class RightsClient extends AuthenticatedServiceClient implements Queriable<RightsRequestInfo, RightsRequestCriteria>{

	public RightsClient(){
	}

	public RightsClient(CoreServiceProxyManager serviceProxyManager) {
		super(serviceProxyManager);
	}
	
	@Override
	public Long getCount(RightsRequestCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}

		// The caller's paging values are saved and then zeroed only for this call. They are put
		// back afterwards, so the same criteria object can then be passed to list for a paged
		// fetch.
		Integer offset = criteria.getOffset();
		Integer limit = criteria.getLimit();

		criteria.setOffset(0);
		criteria.setLimit(0);

		RightsServiceRequest.RequestQuery request = new RightsServiceRequest.RequestQuery();
		request.setCriteria(criteria);
		RightsServiceResult.RequestQuery result = getResult(request, RightsServiceResult.RequestQuery.class);
		criteria.setOffset(offset);
		criteria.setLimit(limit);
		
		// Returns the total even when the result has a nonzero status, unlike list, which returns
		// null in that case.
		return result == null ? null : result.total;
	}

	@Override
	public List<RightsRequestInfo> list(RightsRequestCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		
		RightsServiceRequest.RequestQuery request = new RightsServiceRequest.RequestQuery();
		request.setCriteria(criteria);
		RightsServiceResult.RequestQuery result = getResult(request, RightsServiceResult.RequestQuery.class);
		// A null result and a nonzero result status are both reported as null. Callers must read
		// status to tell them apart from an empty list.
		if (result == null || result.status != 0) {
			return null;
		}
		
		return result.list;
	}

	public RightsServiceResult.ReadInbox getInboxItems() {
		// A null owner is passed through as-is to the request.
		return getInboxItems(null);
	}
	
	public RightsServiceResult.ReadInbox getInboxItems(String resourceOwner) {
		RightsServiceRequest.ReadInbox readRequest = new RightsServiceRequest.ReadInbox();
		readRequest.setResourceOwner(resourceOwner);

		RightsServiceResult.ReadInbox result = getResult(readRequest, RightsServiceResult.ReadInbox.class);
		if (result == null || result.status != 0) {
			return null;
		}
		
		return result;
	}
	
	public RightsServiceResult.ReadOutbox getOutboxItems(String targetId) {
		RightsServiceRequest.ReadOutbox readRequest = new RightsServiceRequest.ReadOutbox();
		readRequest.setTargetId(targetId);
		
		RightsServiceResult.ReadOutbox result = getResult(readRequest, RightsServiceResult.ReadOutbox.class);
		if (result == null || result.status != 0) {
			return null;
		}
		
		return result;
	}

	/**
	 * This overload is picked by the criteria type. It returns the whole AccessQuery result rather
	 * than a list.
	 */
	public RightsServiceResult.AccessQuery list(ResourceAccessCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		
		RightsServiceRequest.AccessQuery queryRequest = new RightsServiceRequest.AccessQuery();
		queryRequest.setCriteria(criteria);

		RightsServiceResult.AccessQuery result = getResult(queryRequest, RightsServiceResult.AccessQuery.class);
		if (result == null || result.status != 0) {
			return null;
		}
		
		return result;
	}

	public boolean listTargets(ResourceType resourceType, String resourceId, Map<String, AccessRights> users, Map<String, AccessRights> circles) {
		return listTargets(StringUtil.getString(resourceType), resourceId, users, circles);
	}
	
	public boolean listTargets(String resourceType, String resourceId, Map<String, AccessRights> users, Map<String, AccessRights> circles) {
		// The resource type is only checked for null, so an empty string reaches the service. The
		// resource id must be non-empty.
		if (resourceType == null || StringUtil.isNullOrEmpty(resourceId)) {
			status = 100002;
			return false;
		}
		
		RightsServiceRequest.TargetQuery request = new RightsServiceRequest.TargetQuery();
		request.setResourceType(resourceType);
		request.setResourceId(resourceId);

		RightsServiceResult.TargetQuery result = getResult(request, RightsServiceResult.TargetQuery.class);
		if (result == null || result.status != 0) {
			return false;
		}
		
		// Each target map supplied by the caller is filled in place with putAll. Existing keys are
		// overwritten, and a null map is skipped. For example, passing users and null for circles
		// copies only the user access.
		if (users != null) {
			users.putAll(result.userAccess);
		}
		
		if (circles != null) {
			circles.putAll(result.circleAccess);
		}
		
		return true;
	}

	public RightsRequestInfo requestRights(ResourceType resourceType, String resourceId, RightsRequestType targetType, String targetId, AccessRights rights, String reason, Date validFrom, Date expiry) {
		return requestRights(StringUtil.getString(resourceType), resourceId, StringUtil.getString(targetType), targetId, rights, reason, validFrom, expiry);
	}

	public RightsRequestInfo requestRights(String resourceType, String resourceId, String targetType, String targetId, AccessRights rights, String reason, Date validFrom, Date expiry) {
		// The reason and the validity dates are optional and are sent unchecked. The two ids, both
		// type strings and the rights object are required.
		if (StringUtil.isNullOrEmpty(resourceType) || StringUtil.isNullOrEmpty(resourceId) || StringUtil.isNullOrEmpty(targetType) || StringUtil.isNullOrEmpty(targetId) || rights == null) {
			status = 100002;
			return null;
		}
		
		RightsServiceRequest.Create createRequest = new RightsServiceRequest.Create();
		// Both type strings are upper-cased, so "file" and "FILE" produce the same request.
		createRequest.setResourceType(resourceType.toUpperCase());
		createRequest.setResourceId(resourceId);
		createRequest.setTargetType(targetType.toUpperCase());
		createRequest.setTargetId(targetId);
		createRequest.setRights(rights);
		createRequest.setReason(reason);
		createRequest.setValidFrom(validFrom);
		createRequest.setExpiry(expiry);

		RightsServiceResult.Create result = getResult(createRequest, RightsServiceResult.Create.class);
		// The created request is returned without checking result.status.
		return result == null ? null : result.req;
	}
	
	public int updateStatus(List<String> requestIds, RightsRequestStatus status, List<Integer> results) {
		return updateStatus(requestIds, StringUtil.getString(status), results);
	}
	
	/**
	 * The return value is the status code rather than a count. Per-request outcomes are appended
	 * to the caller's results list.
	 */
	public int updateStatus(List<String> requestIds, String newStatus, List<Integer> results) {
		if (requestIds == null || StringUtil.isNullOrEmpty(newStatus) || results == null || requestIds.isEmpty()) {
			status = 100002;
			return status;
		}
		
		RightsServiceRequest.Update updateRequest = new RightsServiceRequest.Update();
		updateRequest.setList(requestIds);
		updateRequest.setStatus(newStatus.toUpperCase());

		RightsServiceResult.Update result = getResult(updateRequest, RightsServiceResult.Update.class);
		if (result == null) {
			// A null result returns whatever the status field holds at this point.
			return status;
		}
		
		// The status checked here is the inherited field, not a status carried on the update
		// result. Results are appended only when that field is zero.
		if (status == 0) {
			results.addAll(result.result);
		}
		return status;
	}
}
