/*
 * Fetches circles through the manager's circle client. listCompanyCircles and getCircle only build
 * a ProxyWorker that calls the matching do-method and dispatch it. doListCompanyCircles serves a
 * company's circle list from CoreCache and queries the service only on a refresh or a cache miss,
 * caching a successful response. doGetCircle either counts or lists circles by the request's
 * criteria. A null or invalid request logs a warning and gets status 100002.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.CircleCriteria;
import com.belvivik.coreproxy.ws.client.common.CircleClient;
import com.belvivik.coreproxy.ws.parameter.common.CircleServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.CircleServiceResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCircleRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCircleResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyCircleRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyCircleResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CircleProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;

	private static Logger logger = LogManager.getLogger(CircleProxy.class);

	public CircleProxy(CoreServiceProxyManager manager) {
		super(manager);
	}

	public void listCompanyCircles(final ListCompanyCircleRequest request) {
		ProxyWorker<ListCompanyCircleRequest, ListCompanyCircleResult> worker = new ProxyWorker<ListCompanyCircleRequest, ListCompanyCircleResult>(this, request) {

			@Override
			public ListCompanyCircleResult doWork(ListCompanyCircleRequest request) {
				return doListCompanyCircles(request);
			}
		};
		this.manager.dispatch(worker);
	}

	public ListCompanyCircleResult doListCompanyCircles(ListCompanyCircleRequest request) {
		ListCompanyCircleResult result = new ListCompanyCircleResult();

		if (request != null && request.isValid()) {

			String companyId = request.getCompanyId();
			// If the request names no company, the company id from the manager's user credential
			// is used for both the cache key and the query.
			if (StringUtil.isNullOrEmpty(companyId)) {
				companyId = manager.getUserCredential().getCompanyId();
			}
			String key = CoreCacheKeyFactory.getCompanyCirclesCacheKey(companyId);

			// Is Refresh? check for cached info
			CircleServiceResult.Read cachedData = CoreCache.getInstance().get(key, CircleServiceResult.Read.class);
			// The cache is read before this check, so the cached copy is still on hand as a
			// fallback if the refreshed service call fails.
			if (request.isRefresh() || cachedData == null) {
				CircleCriteria criteria = new CircleCriteria();
				criteria.setCompanyId(companyId);
				CircleServiceRequest.Read req = new CircleServiceRequest.Read();
				req.setCriteria(criteria);

				CircleClient client = manager.getCircleClient();
				result.setClient(client);

				CircleServiceResult.Read res = client.getResult(req, CircleServiceResult.Read.class);
				// Cache data if not null
				if (client.getLastStatus() == 0 && res != null) {
					// Success needs both a zero last status and a non-null response. The raw
					// response is cached first, then merged, and its list is returned at once. A
					// failed call falls through to the cached copy, and without one the result
					// carries no circles.
					CoreCache.getInstance().put(key, res);
					res.merge();
					result.setCircles(res.list);
					return result;
				}
			}

			// Reached on a cache hit without refresh, or after a failed service call when an older
			// copy was cached. Either way the cached list is served with status 0.
			if (cachedData != null) {
				logger.debug("Use cached circle list.");
				cachedData.merge();
				result.setStatus(0);
				result.setCircles(cachedData.list);
			}
		} else {
			logger.warn("List company circle request is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}

	public void getCircle(final GetCircleRequest request) {
		ProxyWorker<GetCircleRequest, GetCircleResult> worker = new ProxyWorker<GetCircleRequest, GetCircleResult>(this, request) {

			@Override
			public GetCircleResult doWork(GetCircleRequest request) {
				return doGetCircle(request);
			}
		};
		this.manager.dispatch(worker);
	}

	public GetCircleResult doGetCircle(GetCircleRequest request) {
		GetCircleResult result = new GetCircleResult();
		if (request != null && request.isValid()) {
			CircleClient client = manager.getCircleClient();
			result.setClient(client);

			// A count-only criteria fills only the total. Otherwise the circle list is fetched and
			// no total is set here.
			if (request.getCriteria().isCountOnly()) {
				result.setTotal(client.getCount(request.getCriteria()));
			} else {
				result.setCircles(client.list(request.getCriteria()));
			}
		} else {
			logger.warn("Get circle request is null or invalid.");
			result.setStatus(100002);
		}
		return result;
	}
}
