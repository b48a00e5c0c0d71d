/*
 * Runs the sharing and access-rights operations of the vault proxy against a RightsClient obtained
 * from the manager. Each public entry point wraps its synchronous do* counterpart in a ProxyWorker
 * and dispatches it through the manager. The do* methods return status 100002 for a null or
 * invalid request, and otherwise attach the client to the result before calling it.
 * doShareResource chains several steps in order: it resolves a resource id from a path, requests
 * rights, may self-approve a pending request, then starts an item listing and a certificate lookup
 * and creates one item license per item. The inbox and outbox reads go through the shared Cache,
 * keyed by the current user's credential.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Selector;
import com.belvivik.common.util.SetUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.internal.SubCertificateProxy;
import com.belvivik.coreproxy.ws.proxy.internal.parameter.GetCertificateRequest;
import com.belvivik.coreproxy.ws.proxy.internal.parameter.GetCertificateResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultcommon.enumeration.RightsRequestStatus;
import com.belvivik.vaultcommon.enumeration.RightsRequestType;
import com.belvivik.vaultproxy.ws.client.dlp.RightsClient;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.RightsRequestInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.RightsServiceResult;
import com.belvivik.vaultproxy.ws.proxy.internal.DocumentItemProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.CreateItemLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListDocumentItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListDocumentItemResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentInfoRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentInfoResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetFolderInfoRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetFolderInfoResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetOutboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetOutboxItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetResourceAccessRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetResourceAccessResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetSharingTargetRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetSharingTargetResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ShareResourceRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ShareResourceResult;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The do* methods are public and synchronous, so other code can call them directly without
 * dispatching, as doShareResource does with DocumentProxy.doGetFolderInfo and doGetDocumentInfo.
 */
public class RightsProxy extends CoreServiceProxy {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(RightsProxy.class);

	
	public RightsProxy(CoreServiceProxyManager manager) {
		super(manager);
	}

	
	/**
	 * List resource access based on various criteria.
	 */
	public void getResourceAccess(GetResourceAccessRequest request) {
		// The request is handed to the ProxyWorker constructor, and doWork runs
		// doGetResourceAccess on it once the manager dispatches the worker. This method returns
		// nothing itself, and every other entry point in this class follows the same pattern.
		ProxyWorker<GetResourceAccessRequest, GetResourceAccessResult> worker = 
				new ProxyWorker<GetResourceAccessRequest, GetResourceAccessResult>(this, request) {
					
					@Override
					public GetResourceAccessResult doWork(GetResourceAccessRequest request) {
						return doGetResourceAccess(request);
					}
			
		};
		getManager().dispatch(worker);
	}
	
	public GetResourceAccessResult doGetResourceAccess(GetResourceAccessRequest request) {
		GetResourceAccessResult result = new GetResourceAccessResult();
		if (request == null || !request.isValid()) {
			logger.warn("Get resource access request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

        RightsClient client = getManager().getClient(RightsClient.class);
        // The client is attached before the call, so the result carries it even when list returns
        // null and no access is set.
        result.setClient(client);
        RightsServiceResult.AccessQuery access = client.list(request.getCriteria());

        if (access != null) {
        	// merge is called before the access field is read. When the query returns null, the
        	// result's access stays unset and its status is left untouched.
        	access.merge();
    		result.setAccess(access.access);
        }
		return result;		
	}
	
	/**
	 * Get the users and circles to share with.
	 */
	public void getSharingTarget(GetSharingTargetRequest request) {
		ProxyWorker<GetSharingTargetRequest, GetSharingTargetResult> worker = 
				new ProxyWorker<GetSharingTargetRequest, GetSharingTargetResult>(this, request) {
					
					@Override
					public GetSharingTargetResult doWork(GetSharingTargetRequest request) {
						return doGetSharingTarget(request);
					}
			
		};
		getManager().dispatch(worker);		
	}

	public GetSharingTargetResult doGetSharingTarget(GetSharingTargetRequest request) {
		GetSharingTargetResult result = new GetSharingTargetResult();
		if (request == null || !request.isValid()) {
			logger.warn("Get sharing target request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		
        RightsClient client = getManager().getClient(RightsClient.class);
        result.setClient(client);
        // listTargets fills the result's own user-access and circle-access collections, which are
        // passed in as out-parameters, so there is no return value to inspect here.
        client.listTargets(request.getResourceType(), request.getResourceId(), result.getUserAccess(), result.getCircleAccess());
		return result;
	}
	
	public void shareResource(ShareResourceRequest request) {
		ProxyWorker<ShareResourceRequest, ShareResourceResult> worker = 
				new ProxyWorker<ShareResourceRequest, ShareResourceResult>(this, request) {
					
					@Override
					public ShareResourceResult doWork(ShareResourceRequest request) {
						return doShareResource(request);
					}
			
		};
		getManager().dispatch(worker);			
	}
	
	public ShareResourceResult doShareResource(ShareResourceRequest request) {
		ShareResourceResult result = new ShareResourceResult();
		if (request == null || !request.isValid()) {
			logger.warn("Share resource request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		
		// Ensure folder path ends with '/'
		String path = request.getPath();
		// Only the exact type "FOLDER" gets a slash, and every other type takes the document
		// branch below. For example, path "projects/q1" becomes "projects/q1/". This changes the
		// caller's request, and the folder lookup and the later folder listing both read the
		// updated path.
		if (request.getResourceType().equals("FOLDER") && !path.endsWith("/")) {
			request.setPath(path + '/');
		}
		
		// Fetch resource id
		if (StringUtil.isNullOrEmpty(request.getResourceId())){
			DocumentProxy proxy = new DocumentProxy(getManager());
			if (request.getResourceType().equals("FOLDER")){
				// retrieve folder info
				GetFolderInfoRequest getFolderInfo = new GetFolderInfoRequest();
				getFolderInfo.setOwner(request.getOwner());
				getFolderInfo.setPath(request.getPath());
				
				// This runs synchronously, not through dispatch. A non-zero lookup status is
				// returned unchanged, while a zero status with no info becomes 3026 here, or 3019
				// in the document branch.
				GetFolderInfoResult getFolderInfoResult = proxy.doGetFolderInfo(getFolderInfo);
				int proxyStatus = getStatus(getFolderInfoResult);
				if (proxyStatus != 0) {
					logger.warn("Failed to get folder info. Status={}", StatusCode.toString(proxyStatus));
					result.setStatus(proxyStatus);
					return result;
				}
				if (getFolderInfoResult.getInfo() == null) {
					logger.warn("No folder at {}{}", request.getOwner(), request.getPath());
					result.setStatus(3026);
					return result;
				}
				// The id is stored on the request itself because requestRights and the item
				// listing further down read it from there.
				request.setResourceId(getFolderInfoResult.getInfo().getId());
			} else{
				// retrieve document info
				GetDocumentInfoRequest getDocInfo = new GetDocumentInfoRequest();
				getDocInfo.setOwner(request.getOwner());
				getDocInfo.setPath(request.getPath());
				
				GetDocumentInfoResult getDocInfoResult = proxy.doGetDocumentInfo(getDocInfo);
				int proxyStatus = getStatus(getDocInfoResult);
				if (proxyStatus != 0) {
					logger.warn("Failed to get document info. Status={}", StatusCode.toString(proxyStatus));
					result.setStatus(proxyStatus);
					return result;
				}
				if (getDocInfoResult.getInfo() == null) {
					logger.warn("No document at {}{}", request.getOwner(), request.getPath());
					result.setStatus(3019);
					return result;
				}
				request.setResourceId(getDocInfoResult.getInfo().getId());
			}
		}
		
		 // Request sharing rights
        RightsClient client = getManager().getClient(RightsClient.class);
        result.setClient(client);
        RightsRequestInfo requestInfo = client.requestRights(
				request.getResourceType(), request.getResourceId(),
				request.getTargetType(), request.getTargetId(),
				request.getRights(),
				request.getReason(),
				request.getValidFrom(), request.getExpiry());
		result.setRequestInfo(requestInfo);
		
		// The outcome is read from the client's last status, not from requestInfo. Only 0, 4034
		// and 4013 let the flow continue.
		int requestStatus = client.getLastStatus();
		
		// If there's failure in requesting these rights, don't proceed.
		// Proceed even when requestStatus equals 4034 or 4013,
		// as the license of resources authorized should be retrieved.
		if (requestStatus != 0 && requestStatus != 4034 
			&& requestStatus != 4013) {
			logger.warn("Failed to send rights request.");
			return result;
		}
		
		// Only a PENDING request is handled here. If its new rights equal the requested rights,
		// the request is approved on the spot. Any difference returns 4034 with no approval and no
		// licensing.
		if (requestInfo != null && requestInfo.hasStatus(RightsRequestStatus.PENDING)) {
			if (requestInfo.getNewRights() == request.getRights().getRights()) {
				// Self-approval
				logger.trace("Trying self-approval.");
				List<String> requestIds = new LinkedList<String>();
				requestIds.add(requestInfo.getId());
				List<Integer> updateStatus = new LinkedList<Integer>();
				// Worked cases: if updateStatus returns 0 and the per-id list holds [1010],
				// sharingStatus becomes 1010, is rewritten to 4034, and the flow continues. If it
				// returns 0 with [0], the flow continues with 0. Any other non-zero value stops
				// here. When the call itself is non-zero, the per-id list is ignored.
				int sharingStatus = client.updateStatus(requestIds, RightsRequestStatus.APPROVED, updateStatus);
				logger.trace("Status update returns: {}", StatusCode.toString(sharingStatus));
				if (sharingStatus == 0 && updateStatus.size() > 0) {
					sharingStatus = updateStatus.get(0);
				}
				// if self-approval is denied, overwrite with 4034
				if(sharingStatus == 1010)
				{
					sharingStatus = 4034;
					result.setStatus(sharingStatus);
				}
				logger.trace("Final sharing status: {}", StatusCode.toString(sharingStatus));
				if (sharingStatus != 0 && sharingStatus != 4034) {
					result.setStatus(sharingStatus);
					return result;
				}
				// From here on, requestStatus reflects the approval outcome, so it is what a
				// stop-sharing or fully successful run reports.
				requestStatus = sharingStatus;
			} else {
				logger.info("There is a previous pending request with different access rights.");
				result.setStatus(4034);
				return result;
			}
		}
		
		// A stop-sharing request still goes through the rights request and approval above, but
		// creates no licenses. It returns requestStatus, which can be 0, 4013 or 4034.
		if (request.getRights().isNone()) {
			logger.debug("This is a stop-sharing request. Stop.");
			result.setStatus(requestStatus);
			return result;
		}

		// list leaf items of the resource
		ListDocumentItemRequest listItemRequest = new ListDocumentItemRequest();
		// A folder is listed recursively by id, owner and the slash-terminated path; a document is
		// listed by id only.
		if (request.getResourceType().equals("FOLDER")) {
			listItemRequest.setFolderId(request.getResourceId());
			listItemRequest.setFolderOwner(request.getOwner());
			listItemRequest.setFolderPath(request.getPath());
			listItemRequest.setRecursive(true);
		} else {
			listItemRequest.setDocumentId(request.getResourceId());
		}

		DocumentItemProxy listRecursiveItemProxy = new DocumentItemProxy(getManager());
		// The listing is only started here. Its result is not read until after the certificate
		// lookup has also been started, so the two can overlap.
		listRecursiveItemProxy.listDocumentItems(listItemRequest);

		// get cert for the recipient (user or circle)
		// even if the document is empty.
		SubCertificateProxy certProxy = new SubCertificateProxy(getManager());
		GetCertificateRequest getCertRequest = new GetCertificateRequest();
		if (StringUtil.equal(request.getTargetType(), RightsRequestType.USER)) {
			getCertRequest.setUser(request.getTargetId());
		} else {
			getCertRequest.setCircleId(request.getTargetId());
		}
		// Only recipient certificates in NEW or SIGNED status are requested.
		getCertRequest.setAllowedStatus(SetUtil.from(SecurityCredentialStatus.NEW, SecurityCredentialStatus.SIGNED));
		certProxy.getCertificates(getCertRequest);

		// aggregate results of above two parallel operations
		ServiceProxyResult listItemsResult = listRecursiveItemProxy.getResult();
		// The item listing is checked first. If it failed, its status is returned and the
		// certificate result is never read.
		int proxyStatus = getStatus(listItemsResult);
		if (proxyStatus != 0) {
			logger.warn("Item proxy failed with status {}", StatusCode.toString(proxyStatus));
			result.setStatus(proxyStatus);
			return result;
		}
		ServiceProxyResult getCertResult = certProxy.getResult();
		proxyStatus = getStatus(getCertResult);
		if (proxyStatus != 0) {
			logger.warn("Cert proxy failed with status {}", proxyStatus);
			result.setStatus(proxyStatus);
			return result;
		}
		
		// The same certificate set is handed unchanged to every item license request.
		Set certs = ((GetCertificateResult) getCertResult).getCertificates();
		
		// aggregate item IDs
		Set<String> allItemIds = new HashSet<String>();
		for (DocumentInfo doc : ((ListDocumentItemResult)listItemsResult).getDocuments()) {
			logger.debug("Document {}{} has {} items.", doc.getOwner(), doc.getPath(), doc.getItems().size());
			List<String> itemIds = ListUtil.select(doc.getItems(), new Selector.IdExtractor<>());
			if (itemIds != null) {
				allItemIds.addAll(itemIds);
			}
		}
		logger.debug("Has {} document item IDs: {}", allItemIds.size(), JsonUtil.toJsonString(allItemIds));
		
		// Create item licenses
		List subWorkers = new LinkedList();		
		// One DocumentItemProxy is created per item, and each is started before any is collected,
		// so for N items there are N workers in flight before getResults.
		for (String itemId : allItemIds) {
			CreateItemLicenseRequest createItemLicense = new CreateItemLicenseRequest();
			createItemLicense.setCertificates(certs);
			createItemLicense.setItemId(itemId);
			createItemLicense.setValidFrom(request.getValidFrom());
			createItemLicense.setExpiry(request.getExpiry());
			createItemLicense.setRights(request.getRights());
			
			DocumentItemProxy createItemlicenseProxy = new DocumentItemProxy(getManager());
			subWorkers.add(createItemlicenseProxy);
			createItemlicenseProxy.createItemLicense(createItemLicense);
			
			logger.debug("Item license worker started.");
		}
		
		// All license workers are collected together. A non-zero combined status is logged and
		// then replaces requestStatus in the result.
		int workerStatus = getResults(subWorkers, false);
		if (workerStatus != 0) {
			// Report error.
			logger.warn("Item license worker finished with status {}", StatusCode.toString(workerStatus));
		}
		
		// by now if the status is 0, return request status 
		if(workerStatus == 0)
		{
			// Example: every worker returns 0 and the rights request returned 4013, so the result
			// is 4013. If any worker fails, the result is the combined worker status instead.
			result.setStatus(requestStatus);
		}
		else
		{
			result.setStatus(workerStatus);	
		}
		
		return result;
	}

	/**
	 * Get incoming sharing requests. If the resource owner is null or empty,
	 * the cache key uses the current user's id.
	 */
	public void getInboxItems(GetInboxItemsRequest request) {
		ProxyWorker<GetInboxItemsRequest, GetInboxItemsResult> worker = 
				new ProxyWorker<GetInboxItemsRequest, GetInboxItemsResult>(this, request) {
					
					@Override
					public GetInboxItemsResult doWork(GetInboxItemsRequest request) {
						return doGetInboxItems(request);
					}
			
		};
		getManager().dispatch(worker);				
	}
	
	public GetInboxItemsResult doGetInboxItems(GetInboxItemsRequest request) {
		GetInboxItemsResult result = new GetInboxItemsResult();
		
		if (request == null || !request.isValid()) {
			logger.warn("Get inbox items request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

        // freshEnough means only that a cache entry exists; no age is checked, so the cached items
        // serve until an explicit refresh succeeds.
        String cacheKey = getInboxItemsCacheKey(request.getResourceOwner());
        RightsServiceResult.ReadInbox access = Cache.getInstance().get(cacheKey, RightsServiceResult.ReadInbox.class);
        boolean freshEnough = (access != null);
        // The service is called on refresh or on a cache miss. The result counts as successful
        // only when the client's last status is 0 and the items are non-null.
        if (request.isRefresh() || !freshEnough) {
            RightsClient client = getManager().getClient(RightsClient.class);
            result.setClient(client);
            RightsServiceResult.ReadInbox inboxItems = client.getInboxItems(request.getResourceOwner());
    		if (client.getLastStatus() == 0 && inboxItems != null) {
                // The entry is cached before merge is called on it, and the same object then
                // supplies the result's access.
                Cache.getInstance().put(cacheKey, inboxItems);
                inboxItems.merge();
                result.setAccess(inboxItems.access);
                return result;
    		}
        }

        // fall back to the cached items
        if (access != null) {
			// This is reached when the fetch was skipped or failed. After a failed refresh, stale
			// cached items are returned with status forced to 0. With no cache entry and a failed
			// fetch, the result comes back with no access set.
			logger.debug("Use cached inbox items.");
			access.merge();
			result.setAccess(access.access);
			result.setStatus(0);			
		}
		return result;		
	}

	/**
	 * Get outgoing sharing requests.
	 */
	public void getOutboxItems(GetOutboxItemsRequest request) {
		ProxyWorker<GetOutboxItemsRequest, GetOutboxItemsResult> worker = 
				new ProxyWorker<GetOutboxItemsRequest, GetOutboxItemsResult>(this, request) {
					
					@Override
					public GetOutboxItemsResult doWork(GetOutboxItemsRequest request) {
						return doGetOutboxItems(request);
					}
			
		};
		getManager().dispatch(worker);						
	}
	
	public GetOutboxItemsResult doGetOutboxItems(GetOutboxItemsRequest request) {
		GetOutboxItemsResult result = new GetOutboxItemsResult();
		
		if (request == null || !request.isValid()) {
			logger.warn("Get outbox items request is null or invalid.");
			result.setStatus(100002);
			return result;
		}

        // The key depends on both the current user's id and the target id.
        String cacheKey = getOutboxItemsCacheKey(request.getTargetId());
        RightsServiceResult.ReadOutbox access = Cache.getInstance().get(cacheKey, RightsServiceResult.ReadOutbox.class);
        boolean freshEnough = (access != null);
        if (request.isRefresh() || !freshEnough) {
            RightsClient client = getManager().getClient(RightsClient.class);
            result.setClient(client);
            // Mirrors the inbox path, with the same fallback to cached items after a skipped or
            // failed fetch.
            RightsServiceResult.ReadOutbox outboxItems = client.getOutboxItems(request.getTargetId());
    		if (client.getLastStatus() == 0 && outboxItems != null) {
                Cache.getInstance().put(cacheKey, outboxItems);
                outboxItems.merge();
                result.setAccess(outboxItems.access);
                return result;
    		}
        }

        // fall back to the cached items
        if (access != null) {
			logger.debug("Use cached outbox items.");			
			access.merge();
			result.setAccess(access.access);
			result.setStatus(0);
		}
		return result;		
	}

	private String getInboxItemsCacheKey(String owner) {
		// Example: a null or empty owner is replaced by the current user's id, so an empty owner
		// and the user's own id share one cache entry.
		if (StringUtil.isNullOrEmpty(owner)) {
			owner = getManager().getUserCredential().getUserId();
		}
		return CacheKeyFactory.getInboxItemsCacheKey(owner);
	}
	
	private String getOutboxItemsCacheKey(String targetId) {
		// The current user's id is always part of the key, so two users querying the same target
		// never share a cached outbox.
		return CacheKeyFactory.getOutboxItemsCacheKey(getManager().getUserCredential().getUserId(), targetId);		
	}
	
}
