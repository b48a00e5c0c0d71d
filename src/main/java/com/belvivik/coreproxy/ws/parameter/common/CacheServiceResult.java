/*
 * Cache service results: Create returns an access code, and Read returns the object string stored
 * under it.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class CacheServiceResult extends ServiceResult {
	public static class Create extends CacheServiceResult {
		public String accessCode;
	}
	public static class Read extends CacheServiceResult {
		public String object;
	}
}
