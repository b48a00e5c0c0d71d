/*
 * Wraps the vault's document-item service. Each public method checks its arguments, fills a typed
 * request, sends it through the inherited getResult and unpacks one field of the typed result. Bad
 * arguments set the inherited status field to 100002 and return null or false without sending
 * anything. A returned result counts as success only when its status is 0. Small content goes up
 * in one uploadSmallDocumentItem request; larger content goes through initUpload, token-addressed
 * tokenUpload chunks at byte offsets, and then commitUpload or cancelUpload.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentItemCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentItemServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentItemServiceResult;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentItemClient extends AuthenticatedServiceClient implements Queriable<DocumentItemInfo, DocumentItemCriteria> {
	
	private static final Logger logger = LogManager.getLogger(DocumentItemClient.class);

	public DocumentItemClient() {
	}
	
	public DocumentItemClient(CoreServiceProxyManager proxym) {
		super(proxym);
	}

	@Override
	public Long getCount(DocumentItemCriteria criteria) {
		
		if(criteria == null) {
			logger.warn("Criteria cannot be null.");
			this.status = 100002;
			return null;
		}
		
		// values
		Integer offset = criteria.getOffset();
		Integer limit = criteria.getLimit();
		
		// index must start with 0
		criteria.setOffset(0);
		criteria.setLimit(0);
		
		// query
		DocumentItemServiceRequest.Query request = new DocumentItemServiceRequest.Query();
		request.setCriteria(criteria);
		DocumentItemServiceResult.Query result = this.getResult(request, DocumentItemServiceResult.Query.class);
		
		// roll back values
		criteria.setOffset(offset);
		criteria.setLimit(limit);
		
		// Only result.total is read, and null comes back when no result arrived.
		return result == null ? null : result.total;
	}

	@Override
	public List<DocumentItemInfo> list(DocumentItemCriteria criteria) {
		
		if(criteria == null) {
			logger.warn("Criteria cannot be null.");
			this.status = 100002;
			return null;
		}
		
		// query
		DocumentItemServiceRequest.Query request = new DocumentItemServiceRequest.Query();
		request.setCriteria(criteria);
		DocumentItemServiceResult.Query result = this.getResult(request, DocumentItemServiceResult.Query.class);
		
		// add creatorName
		if (result != null && result.list != null) {
			if (result.users != null) {
				for (DocumentItemInfo item : result.list) {
					UserInfo user = (result.users == null) ? null : result.users.get(item.getCreatorId());
					if (user != null) {
						item.setCreator(user.getUsername());
						item.setCreatorName(user.getUsername());
					}
				}
			}
			return result.list;
		}
		else
			return null;
	}

	/**
	 * Sends the whole byte array in a single Upload request. Revision, type, dates and description
	 * are optional and passed on as given, and format is sent as the request's extension.
	 */
	public DocumentItemServiceResult.Upload uploadSmallDocumentItem(String docId, byte[] data, Integer revision, 
			String type, String format, Date created, Date modified, String description) {
		
		if(StringUtil.isNullOrEmpty(docId) || data == null) {
			logger.warn("Document id or data can not be null.");
			this.status = 100002;
			return null;
		}

		// create
		DocumentItemServiceRequest.Upload request = new DocumentItemServiceRequest.Upload();
		request.setDocumentId(docId);
		request.setData(data);
		request.setRevision(revision);
		request.setType(type);
		request.setExtension(format);
		// Dates travel as epoch milliseconds from Date.getTime(), and a null date stays null
		// rather than becoming 0.
		request.setCreated(created == null ? null : created.getTime());
		request.setModified(modified == null ? null : modified.getTime());
		request.setDescription(description);

		// add document item
		return this.getResult(request, DocumentItemServiceResult.Upload.class);
	}
	
	/**
	 * At least one of status or description must be given. Status counts as missing when it is
	 * empty, but an empty description still counts as given. True only when the service reports
	 * status 0.
	 */
	public boolean updateDocumentItem(String itemId, String status, String description) {
		if (StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("ItemId cannot be null or empty.");
			this.status = 100002;
			return false;
		}
		
		if (description == null & StringUtil.isNullOrEmpty(status)) {
			logger.warn("Description and status can not be null at the same time.");
			this.status = 100002;
			return false;
		}
		
		// update
		DocumentItemServiceRequest.Update request = new DocumentItemServiceRequest.Update();
		request.setItemId(itemId);
		request.setStatus(status);
		request.setDescription(description);
		
		DocumentItemServiceResult.Update result = this.getResult(request, DocumentItemServiceResult.Update.class);
		return result != null && result.status == 0;
	}

	// pads a trailing partial block of each 524288-byte chunk up to 16 bytes
	public long getEncryptedSize(long size) {
		// Only the remainder after whole 524288-byte chunks is checked. For 524300 the remainder
		// is 12, so 4 is added to give 524304. For 1048576 (remainder 0) and 524400 (remainder
		// 112) the size comes back unchanged. Zero and negative sizes give 0.
		if (size <= 0)
			return 0;
		else {
			long h = size % 524288L;
			if (h > 0 && h < 16L) 
				return size + (16L - h);
			else
				return size;
		}
			
	}
	
	/**
	 * Size must be a positive byte count and is sent after getEncryptedSize, so a 5-byte file is
	 * announced as 16 and a 20-byte file stays 20.
	 */
	public DocumentItemServiceResult.InitUpload initUpload(
			String docId, Long size, Integer revision, 
			String type, String format, Date created, Date modified, String description) {
		
		if(StringUtil.isNullOrEmpty(docId) || size == null || size <= 0) {
			logger.warn("Document id can not be null and size must be positive long.");
			this.status = 100002;
			return null;
		}

		// create
		DocumentItemServiceRequest.InitUpload request = new DocumentItemServiceRequest.InitUpload();
		request.setDocumentId(docId);
		request.setSize(getEncryptedSize(size));
		request.setRevision(revision);
		request.setType(type);
		request.setExtension(format);
		request.setCreated(created == null ? null : created.getTime());
		request.setModified(modified == null ? null : modified.getTime());
		request.setDescription(description);

		// init upload
		return this.getResult(request, DocumentItemServiceResult.InitUpload.class);
	}

	/**
	 * Sends one non-empty chunk for the token at a non-negative byte offset, and returns true only
	 * for status 0.
	 */
	public boolean tokenUpload(String token, byte[] data, Long offset) {
		
		if(StringUtil.isNullOrEmpty(token) || data == null || data.length <= 0 || offset == null || offset < 0) {
			logger.warn("Token/data/offset cannot be null/empty/negative.");
			this.status = 100002;
			return false;
		}
		
		// upload data
		DocumentItemServiceRequest.TokenUpload request = new DocumentItemServiceRequest.TokenUpload();
		request.setToken(token);
		request.setData(data);
		request.setOffset(offset);
		
		DocumentItemServiceResult.TokenUpload result = this.getResult(request, DocumentItemServiceResult.TokenUpload.class);
		return (result != null && result.status == 0);
	}

	/**
	 * Finishes the upload named by the token, and returns true only for a result with status 0.
	 */
	public boolean commitUpload(String token) {
		if(StringUtil.isNullOrEmpty(token))
			logger.warn("Token cannot be null/empty");
		
		DocumentItemServiceRequest.CommitUpload request = new DocumentItemServiceRequest.CommitUpload();
		request.setToken(token);
		DocumentItemServiceResult.CommitUpload response = this.getResult(request, DocumentItemServiceResult.CommitUpload.class);
		return (response != null) && response.status == 0;
	}

	public boolean cancelUpload(String token) {
		if(StringUtil.isNullOrEmpty(token))
			logger.warn("Token cannot be null/empty");
		
		DocumentItemServiceRequest.CancelUpload request = new DocumentItemServiceRequest.CancelUpload();
		request.setToken(token);
		DocumentItemServiceResult.CancelUpload response = this.getResult(request, DocumentItemServiceResult.CancelUpload.class);
		return (response != null) && response.status == 0;
	}
	
	public boolean remove(String itemId)
	{
		if(StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("Item id cannot be null/empty.");
			this.status = 100002;
			return false;
		}
		
		DocumentItemServiceRequest.Remove request = new DocumentItemServiceRequest.Remove();
		request.setItemId(itemId);
		DocumentItemServiceResult.Remove result = this.getResult(request, DocumentItemServiceResult.Remove.class);
		return result != null && result.status == 0;
	}
	
	/**
	 * Start and length may each be null. A given start must be at least 0 and a given length at
	 * least 1.
	 */
	public byte[] download(String itemId, Long start, Long length) {
		if (StringUtil.isNullOrEmpty(itemId) || (start != null && start < 0) || (length != null && length <= 0)) {
			this.status = 100002;
			return null;
		}
		
		DocumentItemServiceRequest.Download request = new DocumentItemServiceRequest.Download();
		request.setItemId(itemId);
		request.setOffset(start);
		// The requested length is widened by getEncryptedSize, so a length of 10 is sent as 16
		// while 100 is sent unchanged.
		if (length != null)
			request.setLength(getEncryptedSize(length));
		DocumentItemServiceResult.Download result = this.getResult(request, DocumentItemServiceResult.Download.class);
		return result == null ? null : result.data;
	}
}
