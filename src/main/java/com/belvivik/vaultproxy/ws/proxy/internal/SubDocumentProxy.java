/*
 * Lists the sub-folders or the documents of a folder, serving the shared cache and asking the
 * folder or document service when the cache has no entry or the request asks for a refresh.
 * listSubFolders and listFolderDocuments wrap their do methods in a ProxyWorker dispatched by the
 * manager. Fresh lists are stored under a per-folder cache key. When a fetch fails, the result
 * carries the client's status together with the cached list, which may be null.
 */
package com.belvivik.vaultproxy.ws.proxy.internal;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.coreproxy.ws.client.util.QueryUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentClient;
import com.belvivik.vaultproxy.ws.client.dlp.FolderClient;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.proxy.Cache;
import com.belvivik.vaultproxy.ws.proxy.CacheKeyFactory;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListFolderDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListFolderDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListSubFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListSubFolderResult;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubDocumentProxy extends CoreServiceProxy {

	private final static long serialVersionUID = 1L;
	private final static Logger logger = LogManager.getLogger(SubDocumentProxy.class);

	public SubDocumentProxy(CoreServiceProxyManager manager) {

		super(manager);
	}
	
	public void listSubFolders(final ListSubFolderRequest request) {
		
		ProxyWorker<ListSubFolderRequest, ListSubFolderResult> worker =
			new ProxyWorker<ListSubFolderRequest, ListSubFolderResult>(this, request) {

				@Override
				public ListSubFolderResult doWork(ListSubFolderRequest request) {

					return doListSubFolders(request);
				}
			};

		getManager().dispatch(worker);
	}
	
	/**
	 * The status is preset to 0 and the cached list is stored first, so a cache hit without
	 * refresh returns without contacting the service.
	 */
	public ListSubFolderResult doListSubFolders(ListSubFolderRequest request) {

		ListSubFolderResult result = new ListSubFolderResult();

		if (request == null || !request.isValid()) {

			logger.warn("List sub folder request cannot be null/invalid.");
			result.setStatus(100002);
			return result;
		}
		
		String cacheKey = CacheKeyFactory.getSubFolderListCacheKey(request.getFolderId());
		
		List<FolderInfo> cachedFolders = Cache.getInstance().get(cacheKey, new TypeReference<List<FolderInfo>>() {});
		logger.trace("Has cached folders: {}", JsonUtil.toJsonString(cachedFolders, true));
		
		result.setStatus(0);
		result.setFolders(cachedFolders);
		
		// A fetch happens when there is no cached list or the request asks for a refresh.
		if (cachedFolders == null || request.isRefresh()) {
	
			FolderClient client = getManager().getClient(FolderClient.class);
			result.setClient(client);
			
			List<FolderInfo> folders = client.getSubFolders(request.getFolderId(), request.getOwner(), request.getFolderPath());
			// The client returns null on failure. Its last status then replaces the preset 0, and
			// the cached list, possibly null, is kept as the answer.
			if (folders == null) {
				
				logger.warn("Listing sub folders failed with status {}", client.getLastStatusMessage());
				result.setStatus(client.getLastStatus());
				result.setFolders(cachedFolders);
			}
			else {
				
				// The cache is replaced only by a successful fetch.
				Cache.getInstance().put(cacheKey, folders);
				result.setFolders(folders);
			}
		}

		// These fixes apply to cached and fresh folders alike. An owner that is empty or
		// UUID-shaped is replaced with the request owner. A missing path is built from the request
		// folder path and the folder name with a trailing slash, then passed through sanitizePath.
		if (result.getFolders() != null) {
			
			for (FolderInfo folderInfo : result.getFolders()) {
				
				if (StringUtil.isNullOrEmpty(folderInfo.getOwner()) || StringUtil.isUuid(folderInfo.getOwner())) {
					folderInfo.setOwner(request.getOwner());
				}
				if (StringUtil.isNullOrEmpty(folderInfo.getPath())) {
					folderInfo.setPath(StringUtil.sanitizePath(request.getFolderPath() + "/" + folderInfo.getName() + "/"));
				}
			}
		}
		return result;
	}
	
	public void listFolderDocuments(final ListFolderDocumentRequest request) {
		
		ProxyWorker<ListFolderDocumentRequest, ListFolderDocumentResult> worker =
			new ProxyWorker<ListFolderDocumentRequest, ListFolderDocumentResult>(this, request) {

			@Override
			public ListFolderDocumentResult doWork(ListFolderDocumentRequest request) {
				
				return doListFolderDocuments(request);
			}
		};
		
		getManager().dispatch(worker);
	}
	
	/**
	 * Follows the same cache-or-fetch flow as doListSubFolders, but with no fix-up of the entries.
	 * The fetch lists every document matching the folder id, owner and folder path through
	 * QueryUtil.listAll, and a null list counts as failure.
	 */
	public ListFolderDocumentResult doListFolderDocuments(ListFolderDocumentRequest request) {
		
		ListFolderDocumentResult result = new ListFolderDocumentResult();

		if (request == null || !request.isValid()) {

			logger.warn("List folder document request cannot be null/invalid.");
			result.setStatus(100002);
			return result;
		}
		
		String cacheKey = CacheKeyFactory.getFolderDocumentListCacheKey(request.getFolderId());

		List<DocumentInfo> cachedDocs = Cache.getInstance().get(cacheKey, new TypeReference<List<DocumentInfo>>() {});
		logger.trace("Has cached docs: {}", JsonUtil.toJsonString(cachedDocs, true));
		
		result.setDocs(cachedDocs);
		result.setStatus(0);

		if (cachedDocs == null || request.isRefresh()) {
			
			DocumentClient client = getManager().getClient(DocumentClient.class);
			result.setClient(client);
			
			DocumentCriteria criteria = new DocumentCriteria();
			criteria.setFolderId(request.getFolderId());
			criteria.setOwner(request.getOwner());
			criteria.setFolderPath(request.getFolderPath());
			
			List<DocumentInfo> docs = QueryUtil.listAll(client, criteria);
			if (docs == null) {

				logger.warn("Failed to list documents.");
				// The document client's last status replaces the preset 0, and the cached list,
				// possibly null, is returned.
				result.setStatus(client.getLastStatus());
				result.setDocs(cachedDocs);
			}
			else {
				
				Cache.getInstance().put(cacheKey, docs);
				result.setDocs(docs);
			}
		}
		
		return result;
	}
}
