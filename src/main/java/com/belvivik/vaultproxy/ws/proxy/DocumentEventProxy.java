/*
 * Reads and records document events through DocumentEventClient. getEvents and sendEvent each wrap
 * a call in a ProxyWorker passed to the manager's dispatch, and the worker's doWork runs
 * doGetEvents or doSendEvent. Event listings go through the shared Cache, keyed from the request
 * criteria: the client is consulted only on refresh or a miss, and cached data is the fallback.
 * Sending builds a DocumentEventInfo from the request and creates it through the client.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentEventClient;
import com.belvivik.vaultproxy.ws.data.DocumentEventInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.SendDocumentEventRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.SendDocumentEventResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentEventProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(DocumentEventProxy.class);
	public DocumentEventProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	
	public void getEvents(final GetDocumentEventRequest request) {
		ProxyWorker worker = new ProxyWorker<GetDocumentEventRequest, GetDocumentEventResult>(this, request) {
			@Override
			public GetDocumentEventResult doWork(GetDocumentEventRequest request) {
				return doGetEvents(request);
			}
		};
		manager.dispatch(worker);
	}
	
	public GetDocumentEventResult doGetEvents(GetDocumentEventRequest request) {
		GetDocumentEventResult result = new GetDocumentEventResult();
		if ((request == null)
			|| !request.isValid()) {
			logger.warn("Get document event request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		DocumentEventClient client = getManager().getClient(DocumentEventClient.class);
		result.setClient(client);
		// Count-only queries return just the total and skip the cache entirely, so counts always
		// come from the client.
		if (request.getCriteria().isCountOnly()) {
			result.setTotal(client.getCount(request.getCriteria()));
			return result;
		}
		List<DocumentEventInfo> list = null;
		String cacheKey = null;
		// A null key disables caching for this call: the lookup is skipped, and a fetched list is
		// not stored.
		cacheKey = CacheKeyFactory.getEventCacheKey(request.getCriteria());
		if (cacheKey != null) {
			list = Cache.getInstance().get(cacheKey, new TypeReference<List<DocumentEventInfo>>() {}); 
		}
		// Fetches when refresh is requested or nothing was cached. Only a status-0, non-null list
		// with a key is cached and returned immediately; anything else falls through to the cached
		// fallback.
		if (request.isRefresh() || list == null) {
			List<DocumentEventInfo> events = client.list(request.getCriteria());
			result.setList(events);
			if (client.getLastStatus() == 0 && events != null && cacheKey != null) {
				Cache.getInstance().put(cacheKey, events);
				return result;
			}
		}
		// A cache hit, or a failed refresh with older cached data, ends here. For example, with
		// refresh=true and a non-zero client status, the cached list overwrites the fetched one
		// and status is set to 0.
		if (list != null) {		
			//Using cached data
			logger.debug("Using cached document events.");
			result.setStatus(0);
			result.setList(list);			
		}
		return result;
	}
	public void sendEvent(final SendDocumentEventRequest request) {
		ProxyWorker worker = new ProxyWorker<SendDocumentEventRequest, SendDocumentEventResult>(this, request) {
			@Override
			public SendDocumentEventResult doWork(SendDocumentEventRequest request) {
				return doSendEvent(request);
			}
		};
		manager.dispatch(worker);		
	}
	public SendDocumentEventResult doSendEvent(SendDocumentEventRequest request) {
		SendDocumentEventResult result = new SendDocumentEventResult();
		if ((request == null)
			|| !request.isValid()) {
			logger.warn("Send document event request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		DocumentEventClient client = getManager().getClient(DocumentEventClient.class);
		result.setClient(client);
		// The event is assembled from the request fields: the revision becomes the document
		// version, and the owner becomes the owner username.
		DocumentEventInfo info = new DocumentEventInfo();
		info.setDocumentFormat(request.getFormat());
		info.setDocumentId(request.getDocId());
		info.setDocumentName(request.getName());
		info.setDocumentPath(request.getPath());
		info.setDocumentVersion(request.getRevision());
		info.setEventType(request.getType());
		info.setOwnerUsername(request.getOwner());
		// The timestamp is the moment this proxy handles the request, not a value supplied by the
		// caller.
		info.setEventTimeStamp(new Date());
		// The result carries only the client set above; no field is filled from the create call.
		client.create(info);
		return result;
	}
}
