/*
 * Holds the upload's document ID, item ID, revision and licence as plain fields. Two progress
 * counters are guarded by the object's own lock: total is set once, and completed grows as work
 * finishes.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.security.License;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

/**
 * Result of a document upload: the document, the new item and its revision, the uploader's
 * licence, and the progress counted by the (parallel) workers.
 */
public class CreateDocumentResult extends ServiceProxyResult
{
	private String documentId;
	private String itemId;
	private Integer revision;
	private License license;

	/**
	 * Both counters are read and written only inside synchronized methods, so one thread's update
	 * is always seen by another thread reading them.
	 */
	private long total = 0;
	private long completed = 0;

	public String getDocumentId()
	{
		return documentId;
	}

	public void setDocumentId(String documentId)
	{
		this.documentId = documentId;
	}

	public String getItemId()
	{
		return itemId;
	}

	public void setItemId(String itemId)
	{
		this.itemId = itemId;
	}

	public Integer getRevision()
	{
		return revision;
	}

	public void setRevision(Integer revision)
	{
		this.revision = revision;
	}

	public License getLicense()
	{
		return license;
	}

	public void setLicense(License license)
	{
		this.license = license;
	}

	public synchronized long getTotal()
	{
		return total;
	}

	/**
	 * Replaces total outright. Nothing ties it to completed, so completed may exceed total if
	 * callers add more than they declared.
	 */
	public synchronized void setTotal(long total)
	{
		this.total = total;
	}

	public synchronized long getCompleted()
	{
		return completed;
	}

	/**
	 * The read-add-write runs under the lock, so concurrent additions are never lost. For example,
	 * two threads adding 5 and 3 to 10 always leave 18. A negative count is accepted and lowers
	 * the total.
	 */
	public synchronized void addToCompleted(long count)
	{
		this.completed += count;
	}
}
