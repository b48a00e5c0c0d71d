/*
 * Stores objects in the manager's cache client and fetches them back. getObject and putObject wrap
 * the work in a ProxyWorker and hand it to the manager's dispatch. The do-methods run the client
 * call directly and return the result. A null or invalid request skips the client, logs a warning
 * and gets status 100002.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.client.common.CacheClient;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCacheObjectRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCacheObjectResult;
import com.belvivik.coreproxy.ws.proxy.parameter.PutCacheObjectRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.PutCacheObjectResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CacheProxy extends CoreServiceProxy {

	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(CacheProxy.class);
	
	public CacheProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	
	/**
	 * Returns nothing. The result comes from the worker's doWork, which calls doGetObject whenever
	 * dispatch runs it.
	 */
	public void getObject(final GetCacheObjectRequest request) {
		ProxyWorker<GetCacheObjectRequest, GetCacheObjectResult> worker = new ProxyWorker<GetCacheObjectRequest, GetCacheObjectResult>(this, request) {

			@Override
			public GetCacheObjectResult doWork(GetCacheObjectRequest request) {
				return doGetObject(request);
			}
		};
		this.manager.dispatch(worker);
	}

	public GetCacheObjectResult doGetObject(GetCacheObjectRequest request) {
		GetCacheObjectResult result = new GetCacheObjectResult();
		if (request != null && request.isValid()) {
			CacheClient client = manager.getCacheClient();
			// The client is attached before the call, so the result refers to the same client that
			// handled it.
			result.setClient(client);
			result.setObject(client.get(request.getAccessCode()));
		} else {
			logger.warn("GetCacheObjectRequest is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}
	
	public void putObject(final PutCacheObjectRequest request) {
		ProxyWorker<PutCacheObjectRequest, PutCacheObjectResult> worker = new ProxyWorker<PutCacheObjectRequest, PutCacheObjectResult>(this, request) {

			@Override
			public PutCacheObjectResult doWork(PutCacheObjectRequest request) {
				return doPutObject(request);
			}
		};
		this.manager.dispatch(worker);
	}

	public PutCacheObjectResult doPutObject(PutCacheObjectRequest request) {
		PutCacheObjectResult result = new PutCacheObjectResult();
		if (request != null && request.isValid()) {
			CacheClient client = manager.getCacheClient();
			result.setClient(client);
			// The value returned by client.set is recorded as the access code. It is the same kind
			// of key that doGetObject passes to client.get.
			result.setAccessCode(client.set(request.getObject(), request.getValidity()));
		} else {
			logger.warn("PutCacheObjectRequest is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}
}
