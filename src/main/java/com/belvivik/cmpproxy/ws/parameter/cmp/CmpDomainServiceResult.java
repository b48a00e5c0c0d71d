/*
 * Result shapes for the domain requests, one per operation. Query returns a total and a list of
 * domains, and Create returns the new domain. Update and Remove add nothing to ServiceResult.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpproxy.ws.data.CmpDomainInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

public class CmpDomainServiceResult extends ServiceResult {
	public static class Query extends CmpDomainServiceResult {
		public Long total;
		public List<CmpDomainInfo> info;
	}

	public static class Create extends CmpDomainServiceResult {
		public CmpDomainInfo info;
	}

	public static class Update extends CmpDomainServiceResult {
	}

	public static class Remove extends CmpDomainServiceResult {
	}
}
