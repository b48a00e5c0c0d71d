/*
 * Result shapes for the gateway requests, one per operation. Query returns a total and a list of
 * gateways, and Create returns the new gateway. Update and Remove add nothing to ServiceResult.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpproxy.ws.data.CmpGatewayInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

public class CmpGatewayServiceResult extends ServiceResult {
	public static class Query extends CmpGatewayServiceResult {
		public Long total;
		public List<CmpGatewayInfo> info;
	}

	public static class Create extends CmpGatewayServiceResult {
		public CmpGatewayInfo info;
	}

	public static class Update extends CmpGatewayServiceResult {
	}

	public static class Remove extends CmpGatewayServiceResult {
	}
}
