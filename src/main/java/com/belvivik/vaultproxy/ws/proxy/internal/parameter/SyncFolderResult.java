/*
 * The counters are public fields with no accessors, and both start at 0.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class SyncFolderResult extends ServiceProxyResult  {
	public long successCount = 0;
	public long failureCount = 0;
}
