/*
 * Folder operations against the vault: queries by criteria, single-folder lookups built on list,
 * creation, copy, move and removal, all sent as typed requests through the inherited getResult.
 * Invalid arguments log a warning, set status 100002 and return null or false without a request.
 * copy, move and remove accept a folder either by id or by owner and path, and require only that
 * id or path be present.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.FolderCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.client.util.QueryUtil;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.FolderServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.FolderServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FolderClient extends AuthenticatedServiceClient implements Queriable<FolderInfo, FolderCriteria> {
	
	private static final Logger logger = LogManager.getLogger(FolderClient.class);

	@Override
	public Long getCount(FolderCriteria criteria) {
		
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
		FolderServiceRequest.Query request = new FolderServiceRequest.Query();
		request.setCriteria(criteria);
		FolderServiceResult.Query result = this.getResult(request, FolderServiceResult.Query.class);
		
		// roll back values
		criteria.setOffset(offset);
		criteria.setLimit(limit);
		
		// Only the total is read, and null comes back when no result arrived.
		return result == null ? null : result.total;
	}

	@Override
	public List<FolderInfo> list(FolderCriteria criteria) {
		if(criteria == null) {
			logger.warn("Criteria cannot be null");
			this.status = 100002;
			return null;
		}

		FolderServiceRequest.Query request = new FolderServiceRequest.Query();
		request.setCriteria(criteria);
		FolderServiceResult.Query result = this.getResult(request, FolderServiceResult.Query.class);
		// No result gives null. Otherwise merge is called on the result, and its list, which may
		// itself be null, is returned.
		if (result == null)
			return null;
		else {
			result.merge();
			return result.list;
		}
	}
	
	/**
	 * Lists folders whose parent is folderId, optionally narrowed by owner and parentPath. It
	 * hands this client and the criteria to QueryUtil.listAll rather than making a single list
	 * call.
	 */
	public List<FolderInfo> getSubFolders(String folderId, String owner, String parentPath) {
		if(StringUtil.isNullOrEmpty(folderId)) {
			logger.warn("Parent folder ID cannot be null/emtpy.");
			this.status = 100002;
			return null;
		}
		
		FolderCriteria criteria = new FolderCriteria();
		criteria.setParent(folderId);
		criteria.setOwner(owner);
		criteria.setParentPath(parentPath);
		return QueryUtil.listAll(this, criteria);
	}
	
	/**
	 * Looks up one folder by id through list and returns ListUtil.lastOf of the matches.
	 */
	public FolderInfo getFolderInfo(String folderId) {
		if(StringUtil.isNullOrEmpty(folderId)) {
			logger.warn("Folder ID cannot be null/emtpy.");
			this.status = 100002;
			return null;
		}
		
		FolderCriteria criteria = new FolderCriteria();
		criteria.setId(folderId);
		List<FolderInfo> folders = this.list(criteria);
		return ListUtil.lastOf(folders);
	}
	
	/**
	 * The same lookup keyed by owner and path, both of which must be non-empty.
	 */
	public FolderInfo getFolderInfo(String owner, String path) {
		if(StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path)) {
			logger.warn("Owner/path cannot be null/emtpy.");
			this.status = 100002;
			return null;
		}
		
		FolderCriteria criteria = new FolderCriteria();
		criteria.setOwner(owner);
		criteria.setPath(path);
		List<FolderInfo> folders = this.list(criteria);
		return ListUtil.lastOf(folders);
	}

	/**
	 * Creates the folder at path for owner and returns the info from the result, or null when none
	 * came back.
	 */
	public FolderInfo create(String owner, String path) {
		if(StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path)) {
			logger.warn("Owner/path cannot be null/emtpy.");
			this.status = 100002;
			return null;
		}

		FolderServiceRequest.Create request = new FolderServiceRequest.Create();
		request.setOwner(owner);
		request.setPath(path);
		FolderServiceResult.Create result = this.getResult(request, FolderServiceResult.Create.class);
		return result == null ? null : result.info;
	}

	/**
	 * The source is given by folderId or by path with an optional owner, and at least one of the
	 * two must be non-empty. dstPath is required, while dstOwner and overwrite are passed on as
	 * given, even when null.
	 */
	public FolderInfo copy(String folderId, String owner, String path, String dstOwner, String dstPath, Boolean overwrite) {

		if((StringUtil.isNullOrEmpty(folderId) && StringUtil.isNullOrEmpty(path)) || StringUtil.isNullOrEmpty(dstPath)) {
			logger.warn("Source/destination folders are not completely specified.");
			this.status = 100002;
			return null;
		}
		
		FolderServiceRequest.Copy request = new FolderServiceRequest.Copy();
		request.setFolderId(folderId);
		request.setOwner(owner);
		request.setPath(path);
		request.setDstOwner(dstOwner);
		request.setDstPath(dstPath);
		request.setOverwrite(overwrite);
		FolderServiceResult.CopyMove result = this.getResult(request, FolderServiceResult.CopyMove.class);
		return result == null ? null : result.info;
	}

	/**
	 * Follows the same source and destination rules as copy and reads the same CopyMove result
	 * type.
	 */
	public FolderInfo move(String folderId, String owner, String path, String dstOwner, String dstPath,
			Boolean overwrite) {

		if((StringUtil.isNullOrEmpty(folderId) && StringUtil.isNullOrEmpty(path)) || StringUtil.isNullOrEmpty(dstPath)) {
			logger.warn("Source/destination folders are not completely specified.");
			this.status = 100002;
			return null;
		}
		
		FolderServiceRequest.Move request = new FolderServiceRequest.Move();
		request.setFolderId(folderId);
		request.setOwner(owner);
		request.setPath(path);
		request.setDstOwner(dstOwner);
		request.setDstPath(dstPath);
		request.setOverwrite(overwrite);
		FolderServiceResult.CopyMove result = this.getResult(request, FolderServiceResult.CopyMove.class);
		return result == null ? null : result.info;
	}

	/**
	 * The folder is named by folderId or by owner and path. True only when a result arrives with
	 * status 0.
	 */
	public boolean remove(String folderId, String owner, String path) {

		if((StringUtil.isNullOrEmpty(folderId) && StringUtil.isNullOrEmpty(path))) {
			logger.warn("Folder is not completely specified.");
			this.status = 100002;
			return false;
		}
		
		FolderServiceRequest.Remove request = new FolderServiceRequest.Remove();
		request.setFolderId(folderId);
		request.setOwner(owner);
		request.setPath(path);
		FolderServiceResult.Remove result = this.getResult(request, FolderServiceResult.Remove.class);
		return result == null ? false : (result.status == 0);
	}
}
