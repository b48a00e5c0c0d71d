/*
 * Holds the reply data for the license operations, one nested class per request kind, with results
 * kept in public fields set directly.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.security.License;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.LicenseInfo;

import java.util.List;

public class LicenseServiceResult extends ServiceResult {

	public static class Create extends LicenseServiceResult {
		public String id;
	}
	
	public static class BatchCreate extends LicenseServiceResult {
		public List<Integer> statuses;
	}

	public static class Read extends LicenseServiceResult {
		
	}
	
	/**
	 * Adds a total count plus matched entries as info records or full licenses, each null until
	 * set.
	 */
	public static class Query extends LicenseServiceResult.Read {
		public Long total = null;
		public List<LicenseInfo> info = null;
		public List<License> list = null;
	}
	
	public static class Update extends LicenseServiceResult {
		
	}
	
	public static class Delete extends LicenseServiceResult {

	}
}
