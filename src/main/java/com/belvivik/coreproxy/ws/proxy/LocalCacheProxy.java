/*
 * Reports how much data the CoreCache instance holds and clears it. Each operation pairs a void
 * entry point, which wraps the request in a ProxyWorker and passes it to the manager's dispatch,
 * with a do-method that the worker calls to build the result. Both do-methods reject a null or
 * invalid request with status 100002 before touching the cache.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.proxy.parameter.ClearLocalCacheRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ClearLocalCacheResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetLocalCacheUsageRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetLocalCacheUsageResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LocalCacheProxy extends CoreServiceProxy {
	
	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(LocalCacheProxy.class);
	
	public LocalCacheProxy(CoreServiceProxyManager manager) {
		super(manager);
	}

	/**
	 * Returns right after dispatch; the usage figure reaches callers only through the worker's
	 * GetLocalCacheUsageResult.
	 */
	public void getLocalCacheUsage(GetLocalCacheUsageRequest request) {
		ProxyWorker<GetLocalCacheUsageRequest, GetLocalCacheUsageResult> worker = new ProxyWorker<GetLocalCacheUsageRequest, GetLocalCacheUsageResult> (this, request)  {
			@Override
			public GetLocalCacheUsageResult doWork(GetLocalCacheUsageRequest request) {
				return doGetLocalCacheUsage(request);
			}
		};
		
		manager.dispatch(worker);
	}
	
	public GetLocalCacheUsageResult doGetLocalCacheUsage(GetLocalCacheUsageRequest request) {
		GetLocalCacheUsageResult result = new GetLocalCacheUsageResult();
		
		if(request == null || !request.isValid()) {
			logger.warn("Invalid GetLocalCacheUsageRequest.");
			result.setStatus(100002);
			
			return result;
		}
		
		CoreCache cache = CoreCache.getInstance();
		long usedSize = cache.getDataUsage();
		
		logger.debug("Has cache usage: {}", usedSize);
		// A usage of zero or less is treated as a failed read and gives status 100008 with no
		// size. As a result, a cache that reports 0 bytes cannot be told apart from a failed read.
		if(usedSize <= 0) {
			logger.warn("Failed to get cache data usage.");
			result.setStatus(100008);
			
			return result;
		}
		
		result.setSize(usedSize);
		result.setStatus(0);
		
		return result;
	}
	
	public void clearLocalCache(ClearLocalCacheRequest request) {
		ProxyWorker<ClearLocalCacheRequest, ClearLocalCacheResult> worker = new ProxyWorker<ClearLocalCacheRequest, ClearLocalCacheResult> (this, request)  {
			@Override
			public ClearLocalCacheResult doWork(ClearLocalCacheRequest request) {
				return doClearLocalCache(request);
			}
		};
		
		manager.dispatch(worker);
	}
	
	public ClearLocalCacheResult doClearLocalCache(ClearLocalCacheRequest request) {
		ClearLocalCacheResult result = new ClearLocalCacheResult();
		
		if(request == null || !request.isValid()) {
			logger.warn("Invalid ClearLocalCacheRequest.");
			result.setStatus(100002);
			
			return result;
		}
		
		CoreCache cache = CoreCache.getInstance();
		// Nothing returned by clear is checked, so status 0 is set after any call that does not
		// throw.
		cache.clear();
		
		result.setStatus(0);
		
		return result;
	}
}
