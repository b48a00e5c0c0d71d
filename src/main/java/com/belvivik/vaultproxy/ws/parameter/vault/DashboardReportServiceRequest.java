/*
 * Request parameters for dashboard reports. The single Read subclass names the report in its own
 * {reportType} path segment and carries the report parameters as one string, plus an optional
 * offset and limit for paging.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import java.util.Map;

@ServiceName("DashboardReportService")
@ServicePath("/report/dashboard")
@Authentication(required = true)
@Version(value = 0.4, supported = 0.4)

public class DashboardReportServiceRequest extends ServiceRequest {

	@RequestType(RequestType.ServiceRequestType.READ)
	@ServicePath("/{reportType}")
	@Authentication(params={"reportType", "reportParams", "offset", "limit"})
	public static class Read extends DashboardReportServiceRequest {
		
		// Exposed by getReportType as a PATH parameter, filling the {reportType} segment.
		protected String reportType;
		protected String reportParams;

		//reflect the page offset
		protected Integer offset;
		protected Integer limit;

		public Read() {
		}


		@ServiceParam(type= ServiceParam.Type.PATH)
		public String getReportType() {
            return this.reportType;
		}

		public void setReportType(String reportType) {
            this.reportType = reportType;
		}


		// Declared required with allowEmpty false, so a Read is expected to receive its parameters
		// from one of the two setters below.
		@ServiceParam(required = ServiceParam.Required.ALWAYS, allowEmpty = false)
		public String getReportParams() {
            return this.reportParams;
		}

		public void setReportParams(String reportParams) {
            this.reportParams = reportParams;
		}
		
		// Serializes the map with JsonUtil, so callers can pass structured parameters while the
		// request still holds and exposes a single string.
		public void setReportParams(Map<String, Object> reportParams) {
			this.reportParams = JsonUtil.toJsonString(reportParams);
		}

		// Offset and limit have no required flag and are boxed Integers, so either may stay null
		// when no paging is asked for.
		@ServiceParam
		public Integer getOffset() {
            return this.offset;
		}

		public void setOffset(Integer offset) {
            this.offset = offset;
		}

		@ServiceParam
		public Integer getLimit() {
            return this.limit;
		}

		public void setLimit(Integer limit) {
            this.limit = limit;
		}
	}
}
