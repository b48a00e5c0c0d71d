/*
 * Registers this machine as an endpoint, lists a user's endpoints, and queries endpoints by
 * criteria. Each operation is a pair: a void entry point wraps the request in a ProxyWorker and
 * hands it to the manager's dispatch, and the worker calls the matching do-method, which does the
 * work and returns a result. Every do-method first rejects a null or invalid request with status
 * 100002 and makes no client call. The credential and endpoint client come from the manager, and
 * the listing path shares cached results through the instance from CoreCache.getInstance().
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.util.HardwareUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.EndpointCriteria;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.common.EndpointClient;
import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.coreproxy.ws.parameter.common.EndpointServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.EndpointServiceResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetEndpointRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetEndpointResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ListUserEndpointRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListUserEndpointResult;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterEndpointRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterEndpointResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EndpointProxy extends CoreServiceProxy {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LogManager.getLogger(EndpointProxy.class);
	
	public EndpointProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	
	/**
	 * Returns as soon as the worker is dispatched; the RegisterEndpointResult is produced by the
	 * worker and never returned here.
	 */
	public void registerEndpoint(RegisterEndpointRequest request) {
		ProxyWorker<RegisterEndpointRequest, RegisterEndpointResult> worker = new ProxyWorker<RegisterEndpointRequest, RegisterEndpointResult> (this, request)  {
			@Override
			public RegisterEndpointResult doWork(RegisterEndpointRequest request) {
				return doRegisterEndpoint(request);
			}
		};
		
		manager.dispatch(worker);
	}
	
	/**
	 * Builds an EndpointInfo from the user's credential plus local host, OS and machine details,
	 * then passes it to the client's create. Only a create status of 0 copies the new id, uuid and
	 * status into the result.
	 */
	public RegisterEndpointResult doRegisterEndpoint(RegisterEndpointRequest request) {
		RegisterEndpointResult result = new RegisterEndpointResult();
		
		if(request == null || !request.isValid()) {
			logger.warn("Endpoint registration request is null or invalid.");

			result.setStatus(100002);
			return result;
		}
		
		CoreUserCredential credential = manager.getUserCredential();
		EndpointInfo info = new EndpointInfo();
		// The asset tag has the form "<username> : <ip address>" and the description has the form
		// "<host> : <os name> : <os version> : <os arch>".
		info.setAssetTag(credential.getUsername() + " : " + HardwareUtil.getIpAddress());
		info.setDescription(HardwareUtil.getHostName() + " : " + System.getProperty("os.name") + " : "
								+ System.getProperty("os.version") + " : " + System.getProperty("os.arch"));

		info.setCircleId(credential.getCircleId());
		info.setEndpointType(HardwareUtil.getEndpointType().name());
		info.setEndpointKey(HardwareUtil.getMachineId());
		
		EndpointClient client = manager.getEndpointClient();
		// Attaching the client before create means the result carries it even when create returns
		// a non-zero status.
		result.setClient(client);
		
		// The id, uuid and status are read back from info after this call, so create is relied on
		// to fill them in.
		int status = client.create(info);
		if(status == 0) {
			logger.info("Created new endpoint id={}, uuid={}, status={}", info.getId(), info.getUuid(), info.getStatus());
			result.setEndpointId(info.getId());
			result.setEndpointUuid(info.getUuid());
			result.setEndpointStatus(info.getStatus());
		}
		
		return result;
	}

	public void listUserEndpoints(ListUserEndpointRequest request) {
		ProxyWorker<ListUserEndpointRequest, ListUserEndpointResult> worker = new ProxyWorker<ListUserEndpointRequest, ListUserEndpointResult> (this, request)  {
			@Override
			public ListUserEndpointResult doWork(ListUserEndpointRequest request) {
				return doListUserEndpoints(request);
			}
		};
		
		manager.dispatch(worker);
	}
	
	public ListUserEndpointResult doListUserEndpoints(ListUserEndpointRequest request) {
		ListUserEndpointResult result = new ListUserEndpointResult();
		
		if(request == null || !request.isValid()) {
			logger.warn("List user endpoint request is null or invalid.");
			result.setStatus(100002);

			return result;
		}
		
		// A null or empty user falls back to the current credential's user id, and that id feeds
		// both the cache key and the query criteria.
		String userId = request.getUser();
		if(StringUtil.isNullOrEmpty(userId)) {
			userId = manager.getUserCredential().getUserId();
		}
		
		String cacheKey = CoreCacheKeyFactory.getUserEndpointCacheKey(userId);
		CoreCache cache = CoreCache.getInstance();
		// The cache is read before the refresh check, so a previously cached list stays on hand as
		// a fallback even when a refresh is requested.
		EndpointServiceResult.Query cachedResult = cache.get(cacheKey, EndpointServiceResult.Query.class);

		// If refresh is false and a cached copy exists, the query is skipped and the cached list
		// is served with status 0. If refresh is true and the query fails, the cached copy is used
		// instead. If both are missing, the result has no list.
		if(request.isRefresh() || cachedResult == null) {
			EndpointClient client = manager.getEndpointClient();
			result.setClient(client);
			
			EndpointCriteria criteria = new EndpointCriteria();
			criteria.setUser(userId);
			
			EndpointServiceRequest.Query serviceRequest = new EndpointServiceRequest.Query();
			serviceRequest.setCriteria(criteria);
			
			EndpointServiceResult.Query queryResult = client.getResult(serviceRequest, EndpointServiceResult.Query.class);
			if(client.getLastStatus() == 0 && queryResult != null) {
				// The query result is cached before merge is called, and merge is called again on
				// every cached read.
				cache.put(cacheKey, queryResult);
			
				queryResult.merge();
		
				result.setList(queryResult.list);
				return result;
			}
		}

		// Fall back to the cached list when the service could not be queried
		if(cachedResult != null) {
			logger.debug("Use cached endpoint list.");
			cachedResult.merge();
			
			result.setStatus(0);
			result.setList(cachedResult.list);
		}
		
		return result;
	}
	
	public void getEndpoint(GetEndpointRequest request) {
		ProxyWorker<GetEndpointRequest, GetEndpointResult> worker = new ProxyWorker<GetEndpointRequest, GetEndpointResult> (this, request)  {
			@Override
			public GetEndpointResult doWork(GetEndpointRequest request) {
				return doGetEndpoint(request);
			}
		};
		
		manager.dispatch(worker);
	}
	
	public GetEndpointResult doGetEndpoint(GetEndpointRequest request) {
		GetEndpointResult result = new GetEndpointResult();
		
		if(request == null || !request.isValid()) {
			logger.warn("Get endpoint request is null or invalid.");
			result.setStatus(100002);

			return result;
		}
		
		EndpointClient client = manager.getEndpointClient();
		result.setClient(client);
		
		// A count-only request sets just the total; any other request sets just the list.
		if(request.getCriteria().isCountOnly()) {
			long count = client.getCount(request.getCriteria());
			result.setTotal(count);
		} else {
			result.setList(client.list(request.getCriteria()));
		}
		
		return result;
	}
}
