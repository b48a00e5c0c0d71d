package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.proxy.util.SecureCacheInputStream;
import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Result of a document download: the decrypting stream over the cached slices, and the progress
 * counted by the (parallel) workers.
 */
public class DownloadDocumentResult extends ServiceProxyResult
{
	private SecureCacheInputStream stream;

	private long total = 0;
	private long completed = 0;

	@JsonIgnore
	public SecureCacheInputStream getStream()
	{
		return stream;
	}

	@JsonIgnore
	public void setStream(SecureCacheInputStream stream)
	{
		this.stream = stream;
	}

	public synchronized long getTotal()
	{
		return total;
	}

	public synchronized void setTotal(long total)
	{
		this.total = total;
	}

	public synchronized long getCompleted()
	{
		return completed;
	}

	public synchronized void addToCompleted(long count)
	{
		this.completed += count;
	}
}
