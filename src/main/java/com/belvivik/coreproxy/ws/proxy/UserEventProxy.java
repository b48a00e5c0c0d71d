/*
 * Fetches user events for a criteria, either as a count or as a list, through the manager's user
 * event client. Lists are kept in CoreCache under a key built from the criteria. getEvents wraps
 * the request in a ProxyWorker whose doWork calls doGetEvents, then passes that worker to the
 * manager's dispatch. doGetEvents can also be called directly and returns the filled result.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.client.common.UserEventClient;
import com.belvivik.coreproxy.ws.data.UserEventInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserEventRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserEventResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserEventProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(UserEventProxy.class);

	
	public UserEventProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	public void getEvents(final GetUserEventRequest request) {
		ProxyWorker<GetUserEventRequest,GetUserEventResult> worker = new ProxyWorker<GetUserEventRequest,GetUserEventResult>(this, request) {
			@Override
			public GetUserEventResult doWork(GetUserEventRequest request) {
				return doGetEvents(request);
			}
		};
		manager.dispatch(worker);
	}
	public GetUserEventResult doGetEvents(GetUserEventRequest request) {
		GetUserEventResult result = new GetUserEventResult();
		// A null or invalid request gets status 100002 and no client call.
		if (null == request || !request.isValid()) {
			logger.warn("Get user events request is null or invalid.");
			result.setStatus(100002);
		} else {
			UserEventClient userEventClient = manager.getUserEventClient();
			result.setClient(userEventClient);
			// Count-only requests skip the cache entirely, both for reading and for writing.
			if (request.getCriteria().isCountOnly()) {
				result.setTotal(userEventClient.getCount(request.getCriteria()));
			} else {
				List<UserEventInfo> events = null;
				List<UserEventInfo> cachedEvents = null;
				String cacheKey = CoreCacheKeyFactory.getEventCacheKey(request.getCriteria());
				// A null key means this criteria is never read from or written to the cache.
				if (null != cacheKey) {
					cachedEvents = CoreCache.getInstance().get(cacheKey,
						new TypeReference<List<UserEventInfo>>() {});
				}
				// Example: refresh is set, a cached list exists, and the fetch ends with a nonzero
				// status. The early return is skipped, so the block below overwrites the fetched
				// list with the cached one and sets status 0.
				if (request.isRefresh() || cachedEvents == null) {
					events = userEventClient.list(request.getCriteria());
					result.setList(events);
					if ((userEventClient.getLastStatus() == 0) &&
						(null != events) && (null != cacheKey)) {
						// save to cache
						CoreCache.getInstance().put(cacheKey, events);						
						return result;
					}
				}
				if (null != cachedEvents) {
					logger.debug("Using cached user events.");
					result.setStatus(0);
					result.setList(cachedEvents);
				}
			}
		}
		return result;
	}
	
}
