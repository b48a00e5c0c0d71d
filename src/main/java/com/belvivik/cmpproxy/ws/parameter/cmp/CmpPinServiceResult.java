/*
 * Result shapes for the PIN requests. Query gives a total and a list of user PIN states, and
 * Update adds nothing to ServiceResult. Auth returns sid and skey together with the company id,
 * user status, services, company certificates and an mfaPending flag that may be null.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpproxy.ws.data.CmpUserPinInfo;
import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Set;

public class CmpPinServiceResult extends ServiceResult {
	public static class Query extends CmpPinServiceResult {
		public Long total;
		public List<CmpUserPinInfo> info;
	}

	public static class Update extends CmpPinServiceResult {
	}

	public static class Auth extends CmpPinServiceResult {
		public String sid;
		public String skey;
		public String companyId;
		public String userStatus;
		public Set<String> services;
		public List<CompanyCertificateInfo> companyCertificateInfo;
		public Boolean mfaPending;
	}
}
