/*
 * Developer service results: Query returns a total and a list of developer info, Create returns
 * the created developer's info, and Update adds no fields.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.DeveloperInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

public class DeveloperServiceResult extends ServiceResult {
	public static class Query extends DeveloperServiceResult {
		public Long total;
		public List<DeveloperInfo> info;
	}
	
	public static class Create extends DeveloperServiceResult {
		public DeveloperInfo info;
	}
	
	public static class Update extends DeveloperServiceResult {
	}
}
