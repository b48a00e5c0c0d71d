/*
 * Serves dashboard report requests by turning a GetDashboardReportRequest into a ReportParam and
 * fetching records through DashboardReportClient, with the shared Cache in front of the client.
 * getDashboardReport wraps the work in a ProxyWorker and hands it to the manager's dispatch. The
 * worker's doWork calls doGetDashboardReport, which does the validation, cache lookup, fetch and
 * fallback in that order.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.ws.report.ReportParam;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.vaultproxy.ws.client.dlp.DashboardReportClient;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DashboardReportProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(DashboardReportProxy.class);
	
	public DashboardReportProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	
	public void getDashboardReport(final GetDashboardReportRequest request) {
		// The anonymous worker only forwards to doGetDashboardReport, so all behaviour lives there
		// and that public method can also be called directly.
		ProxyWorker worker = new ProxyWorker<GetDashboardReportRequest, GetDashboardReportResult>(this, request) {
			@Override
			public GetDashboardReportResult doWork(GetDashboardReportRequest request) {
				return doGetDashboardReport(request);
			}
		};
		getManager().dispatch(worker);
	}
	public GetDashboardReportResult doGetDashboardReport(GetDashboardReportRequest request) {
		GetDashboardReportResult result = new GetDashboardReportResult();
		if ((request == null) || !request.isValid()) {
			logger.warn("Get dashboard report request is null or invalid.");
			result.setStatus(100002);
			return result;
		}
		// The finished param is both the query sent to the client and the only input to the cache
		// key built below.
		ReportParam param = new ReportParam(request.getRecordType());
		param.addParam("companyId", request.getCompanyId());
		param.addParam("userId", request.getUserId());
		param.addParam("start", request.getStart());
		param.addParam("end", request.getEnd());
		param.setOffset(request.getOffset());
		param.setLimit(request.getLimit());
		List<?> cachedRecords = null;
		String cacheKey = null;
		cacheKey = CacheKeyFactory.getReportCacheKey(param);
		if (cacheKey != null) {
			cachedRecords = Cache.getInstance().get(cacheKey, new TypeReference<List<?>>() {});
		}
		// The client is called when refresh is set or the cache missed, including when no key
		// could be built. A successful fetch (last status 0, non-null list) with a key is stored
		// and returned at once; anything else falls through.
		if (request.isRefresh() || cachedRecords == null) {
			DashboardReportClient client = getManager().getClient(DashboardReportClient.class);
			result.setClient(client);
			List<?> records = client.getRecords(param);
			result.setRecords(records);
			if (client.getLastStatus() == 0 && records != null && cacheKey != null) {
				Cache.getInstance().put(cacheKey, records);
				return result;
			}
		}
		// Reached on a cache hit without refresh, or after a failed refresh. For example, with
		// refresh=true, a cached list present and a non-zero client status, the cached list
		// replaces the fetched records and status is forced to 0. On a plain cache hit, setClient
		// is never called.
		if (cachedRecords != null) {
			logger.debug("Using cached dashboard report results.");
			result.setStatus(0);
			result.setRecords(cachedRecords);
		}
		return result;
	}
}
