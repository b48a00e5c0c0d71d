/*
 * Result carrying the local cache usage size beside the inherited result fields.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class GetLocalCacheUsageResult extends ServiceProxyResult {
	private long size;

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
