/*
 * Carries out folder and document operations (create, delete, copy, move, list, look up, update,
 * download and item listing) through the manager's service clients, and keeps a shared cache of
 * folder info, subfolder lists and folder document lists in step with each change so those lists
 * need not be thrown away. Each operation has two methods: a void one that wraps the request in a
 * ProxyWorker and hands it to the manager's dispatch, and a doX method that does the work in the
 * calling thread and returns a result carrying a status and the client used. Uploads and downloads
 * go through item and license proxies, and their progress events are summed into one total that
 * includes a fixed license overhead. The cache helpers find the parent folder through
 * doGetFolderInfo on the parent path, then edit that parent's cached list in place through
 * Cache.update. After a copy or move, document licenses are uploaded again for the copied or moved
 * documents.
 */
package com.belvivik.vaultproxy.ws.proxy;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.security.SecurityAction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.coreproxy.ws.client.util.QueryUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeListener;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentClient;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentItemClient;
import com.belvivik.vaultproxy.ws.client.dlp.FolderClient;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.proxy.internal.DocumentItemProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.DocumentLicenseProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.SubDocumentProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListFolderDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListFolderDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListSubFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.ListSubFolderResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadItemResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.CopyDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CopyDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.CopyFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CopyFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentInfoRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentInfoResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetFolderInfoRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetFolderInfoResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.MoveDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.MoveDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.MoveFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.MoveFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.UpdateDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.UpdateDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.util.SecureCacheInputStream;
import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Relies on members inherited from CoreServiceProxy: the manager field, getManager, getStatus,
 * getRequestId and updateProgress; each doX method reads and writes the process-wide Cache
 * singleton, so cache edits made here are seen by every other user of that cache.
 */
public class DocumentProxy extends CoreServiceProxy {
    private static final long serialVersionUID = 1L;

    /**
     * Progress units added on top of the data length for the license part of a transfer; for a
     * 10000-byte item the total becomes 14000, and on download the 4000 is added to the completed
     * count once the license result has arrived.
     */
    public final static int LICENSE_OVERHEAD = 4000;

    private static final Logger logger = LogManager.getLogger(DocumentProxy.class);

    public DocumentProxy(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Returns nothing itself; the CreateDocumentResult is whatever doCreateDocument returns from
     * the worker's doWork, so callers must get the outcome through the worker and dispatch
     * machinery rather than from this call.
     */
    public void createDocument(final CreateDocumentRequest request) {

        ProxyWorker<CreateDocumentRequest, CreateDocumentResult> worker =
                new ProxyWorker<CreateDocumentRequest, CreateDocumentResult>(this, request) {
                    @Override
                    public CreateDocumentResult  doWork(CreateDocumentRequest request) {
                        return doCreateDocument(request);
                    }
                };

        manager.dispatch(worker);
    }

    /**
     * Runs in order: validate, create the server document entry if the request has no ID yet,
     * upload the item through uploadItem, and on success insert a freshly built DocumentInfo into
     * the parent folder's cached document list.
     */
    public CreateDocumentResult doCreateDocument(final CreateDocumentRequest request) {

        final CreateDocumentResult result = new CreateDocumentResult();

        // A null or invalid request gets status 100002 and no client is called or attached; the
        // same guard opens every doX method in this class.
        if (request == null || !request.isValid()) {
            logger.warn("Create document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        // The request is mutated with the new ID, which uploadItem then uses as the certificate
        // key ID and as the upload's document ID; a request that already carries an ID skips
        // server creation and adds a new item to that document.
        if (StringUtil.isNullOrEmpty(request.getDocumentId())) {
            // Document has not been created yet. Create it.
            DocumentClient client = (DocumentClient) getManager().getClient(DocumentClient.class);
            result.setClient(client);
            DocumentInfo docInfo = client.create(request.getOwner(), request.getPath());
            // On failure the result keeps CreateDocumentResult's default status and has the
            // DocumentClient attached, but no document ID, item ID or revision.
            if (docInfo == null) {
                logger.warn("Failed to create document entry.");
                return result;
            }
            request.setDocumentId(docInfo.getId());
            logger.info("Document created: {}", docInfo.getId());
        }

        // Set before the upload so the document ID is on the result even if the upload then fails.
        result.setDocumentId(request.getDocumentId());
        uploadItem(request, result);

        // Status 0 is reached only through uploadItem's final setStatus; a certificate or upload
        // failure leaves a non-zero status and skips the cache insert, so the folder list is not
        // touched for a failed upload.
        if (result.getStatus() == 0) {
            // Create an informational DocInfo item and add it to the folder document
            // list so that we don't have to invalidate the folder document list.
            DocumentInfo docInfo = new DocumentInfo();
            docInfo.setId(request.getDocumentId());
            docInfo.setOwner(request.getOwner());
            docInfo.setPath(request.getPath());
            docInfo.setName(StringUtil.basename(request.getPath()));
            docInfo.setDescription(request.getDescription());

            // The single item is filled from the request and from the revision and item ID that
            // uploadItem stored on the result; licenseExist is set to true and the status to
            // NORMAL without asking the server.
            DocumentItemInfo itemInfo = new DocumentItemInfo();
            itemInfo.setId(result.getItemId());
            itemInfo.setDocumentId(request.getDocumentId());
            itemInfo.setVersion(result.getRevision());
            itemInfo.setStatus("NORMAL");
            itemInfo.setCreation(request.getCreated());
            itemInfo.setCreator(manager.getUsername());
            // Creator name and ID come from the manager's logged-in credentials, not from the
            // request, so the cached entry always shows the current user as creator.
            itemInfo.setCreatorId(manager.getUserCredential().getUserId());
            itemInfo.setExtension(request.getExtension());
            itemInfo.setLastModified(request.getModified());
            itemInfo.setLicenseExist(true);
            itemInfo.setSize(request.getDataLength());
            itemInfo.setType(request.getType());
            // The upload time is the local clock at this point, not a server timestamp.
            itemInfo.setUploaded(new Date());

            docInfo.addItem(itemInfo);
            // addDocumentToCache returns false when the owner or path is empty or the parent
            // folder cannot be found; that return value is ignored, so a cache miss here does not
            // change the result.
            addDocumentToCache(request.getOwner(), request.getPath(), docInfo);
        }

        return result;
    }

    /**
     * Writes its outcome into the shared result and request objects instead of returning it: on
     * success both get the item ID and revision and the request gets the certificate back, and on
     * any failure only the result status is set.
     */
    private void uploadItem(final CreateDocumentRequest request, final CreateDocumentResult result) {

        // The certificate is keyed by the document ID, so doCreateDocument must have filled in the
        // ID before this call; a caller-supplied certificate is used unchanged.
        if (request.getCertificate() == null) {
            // Use the documentId as the keyId in the document certificate
            String keyId = request.getDocumentId();
            try {
                request.setCertificate(CryptoEngine.getInstance().createSymmetricCert(keyId, null));
            } catch (CryptoEngine.CryptoEngineException e) {
                // Status 100007 is returned through the result and no upload request is built, so
                // nothing reaches the server for the item.
                logger.warn("Failed to create document certificate.", e);
                result.setStatus(100007);
                return;
            }
        }

        // Example: a dataLength of 250000 gives a total of 254000, which both the outer result and
        // the item request use as the denominator for progress.
        result.setTotal(request.getDataLength() + LICENSE_OVERHEAD);

        UploadItemRequest itemRequest = new UploadItemRequest();
        itemRequest.setDocumentId(request.getDocumentId());
        itemRequest.setDataStream(request.getDataStream());
        itemRequest.setCertificate(request.getCertificate());
        itemRequest.setDocument(request.getDocument());
        itemRequest.setDataLength(request.getDataLength());
        itemRequest.setTotal(result.getTotal());         // consistent with overall progress displayed in outer proxy

        DocumentItemProxy itemProxy = new DocumentItemProxy(getManager());
        // Each event adds its completed amount to the result's running count, but updateProgress
        // is given the event's own progress value rather than that running count, together with
        // the outer total.
        itemProxy.addProgressChangeListener(new ProgressChangeListener() {
            @Override
            public void onProgressChange(ProgressChangeEvent event) {
                result.addToCompleted(event.getEventCompleted());
                updateProgress(event.getEventCompleted(), event.getProgress(), result.getTotal());
            }
        });
        // The item proxy's result is read right after this call; the status check that follows
        // treats a missing result through getStatus rather than failing on null.
        itemProxy.uploadItem(itemRequest);

        ServiceProxyResult itemResult = itemProxy.getResult();
        int itemStatus = getStatus(itemResult);
        if (itemStatus != 0) {
            logger.warn("Item uploading failed, status={}", StatusCode.toString(itemStatus));
            result.setStatus(itemStatus);
            return;
        }

        // The cast happens only after a zero status, so a failed or empty result is never cast to
        // UploadItemResult.
        UploadItemResult uploadResult = (UploadItemResult) itemResult;
        // Copies the certificate back from the item request so the caller's request ends up
        // holding whatever certificate object the item proxy left on itemRequest.
        request.setCertificate(itemRequest.getCertificate());

        // Keep the item ID and revision in the request
        request.setItemId(uploadResult.getItemId());
        request.setRevision(uploadResult.getRevision());

        result.setItemId(uploadResult.getItemId());
        result.setRevision(uploadResult.getRevision());

        logger.trace(">>> Upload item: uploaded OK. itemId={}, revision={}", 
                result.getItemId(), result.getRevision());
        
        // The request ID and the zero status are set last, so a non-zero status from any earlier
        // step is never overwritten with success.
        result.setRequestId(getRequestId(itemResult)); 
        result.setStatus(itemStatus);
    }

    /**
     * Same wrapper pattern as createDocument; the CreateFolderResult comes from doCreateFolder
     * inside the worker.
     */
    public void createFolder(final CreateFolderRequest request) {

        ProxyWorker<CreateFolderRequest, CreateFolderResult> worker =
                new ProxyWorker<CreateFolderRequest, CreateFolderResult>(this, request) {
            @Override
            public CreateFolderResult doWork(CreateFolderRequest request) {
                return doCreateFolder(request);
            }
        };

        manager.dispatch(worker);
    }

    /**
     * Creates the folder on the server, then adds it to the parent's cached subfolder list and
     * seeds empty cached lists for the new folder so both can be read without a server round trip
     * where the cache serves them.
     */
    public CreateFolderResult doCreateFolder(final CreateFolderRequest request) {

        final CreateFolderResult result = new CreateFolderResult();

        if (request == null || !request.isValid()) {
            logger.warn("Create folder request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        FolderClient client = (FolderClient) getManager().getClient(FolderClient.class);
        result.setClient(client);

        FolderInfo folderInfo = client.create(request.getOwner(), request.getPath());
        // folderId may be null when the client returns no FolderInfo; success is judged by the
        // client's last status, not by this null check.
        final String folderId = folderInfo == null ? null : folderInfo.getId();
        result.setFolderId(folderId);
        // On failure the result keeps its default status; the client's own last status, logged
        // here, is reachable through the attached client.
        if (client.getLastStatus() != 0) {
            logger.debug("Creating folder failed with status {}", client.getLastStatusMessage());
            return result;
        }

        logger.debug("Inserting new folder in the cached items.");
        // Name, parent path, owner and path are captured as final locals so the anonymous
        // Processor below can use them.
        final String name = StringUtil.basename(request.getPath());
        final String parentPath = StringUtil.getParentPath(request.getPath());
        final String owner = request.getOwner();
        final String path = request.getPath();

        GetFolderInfoRequest parentRequest = new GetFolderInfoRequest();
        parentRequest.setOwner(owner);
        parentRequest.setPath(parentPath);

        // The parent lookup can be served from the folder-info cache or fetched from the server,
        // and on a server fetch the parent's info is cached as a side effect.
        GetFolderInfoResult parentResult = doGetFolderInfo(parentRequest);
        // If the parent cannot be resolved, the folder already exists on the server but no cache
        // entry is changed, and the result takes the parent lookup's status.
        if (parentResult == null || parentResult.getInfo() == null ||
                StringUtil.isNullOrEmpty(parentResult.getInfo().getId())) {
            logger.warn("Failed to get info of the parent folder.");
            result.setStatus(parentResult.getStatus());
            return result;
        }

        final FolderInfo parent = parentResult.getInfo();

        // Add the folder to the existing subfolder list, if any, so that we don't
        // need to invalidate the subfolder list.
        String subFolderListKey = CacheKeyFactory.getSubFolderListCacheKey(parent.getId());
        Cache cache = Cache.getInstance();
        // The processor appends a new FolderInfo stamped with the local time for creation and
        // last-modified; whether it runs when no list is cached under the key is decided by
        // Cache.update.
        cache.update(subFolderListKey, new TypeReference<List<FolderInfo>>() {},  new Processor<List<FolderInfo>>() {
            @Override
            public void process(List<FolderInfo> folderList) {
                FolderInfo thisFolderInfo = new FolderInfo();
                thisFolderInfo.setName(name);
                thisFolderInfo.setOwner(owner);
                thisFolderInfo.setPath(path);
                thisFolderInfo.setId(folderId);
                thisFolderInfo.setCreation(new Date());
                thisFolderInfo.setLastModified(new Date());
                thisFolderInfo.setParentId(parent.getId());
                folderList.add(thisFolderInfo);
            }
        });

        // Also create empty subfolder list and document lists
        String listKey = CacheKeyFactory.getSubFolderListCacheKey(folderId);
        // putIfNotExist keeps any list already stored under these keys, so an existing cached list
        // for this folder ID is never replaced with an empty one.
        cache.putIfNotExist(listKey, new LinkedList<FolderInfo>());

        listKey = CacheKeyFactory.getFolderDocumentListCacheKey(folderId);
        cache.putIfNotExist(listKey, new LinkedList<DocumentInfo>());

        return result;
    }

    /**
     * Same wrapper pattern; the DeleteDocumentResult comes from doDeleteDocument.
     */
    public void deleteDocument(final DeleteDocumentRequest request) {
        ProxyWorker<DeleteDocumentRequest, DeleteDocumentResult> worker =
                new ProxyWorker<DeleteDocumentRequest, DeleteDocumentResult>(this, request) {
            @Override
            public DeleteDocumentResult doWork(DeleteDocumentRequest request) {
                return doDeleteDocument(request);
            }
        };
       manager.dispatch(worker);
    }

    /**
     * Handles two cases: a non-empty item ID removes one item, otherwise the document or selected
     * revisions are removed; the result status is left at its default in both branches and only
     * the attached client shows the server outcome.
     */
    public DeleteDocumentResult doDeleteDocument(final DeleteDocumentRequest request) {

        final DeleteDocumentResult result = new DeleteDocumentResult();

        if (request == null || !request.isValid()) {
            logger.warn("Delete document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        // Item mode ignores revisions and the document ID is used only to find the cached entry to
        // edit.
        if (!StringUtil.isNullOrEmpty(request.getItemId())) {
            // Removing an item
            DocumentItemClient client = (DocumentItemClient) getManager().getClient(DocumentItemClient.class);
            result.setClient(client);
            boolean removed = client.remove(request.getItemId());

            if (removed) {
                // Clear the cached document when an extension is given
                if (!StringUtil.isNullOrEmpty(request.getExtension())) {
                    Document document = new Document();
                    document.setOwner(request.getOwner());
                    document.setPath(request.getPath());
                    Cache.getInstance().removeDocument(document);
                }
                // Removes the item from the matching cached DocumentInfo but leaves the
                // DocumentInfo in the list, even if it now has no items.
                removeCachedItem(request.getOwner(), request.getPath(), request.getDocumentId(), request.getItemId());
            }
        } else {
            DocumentClient docClient = (DocumentClient) getManager().getClient(DocumentClient.class);
            result.setClient(docClient);

            // The request's own list is modified in place when it is non-null; null becomes a
            // fresh empty list.
            List<Integer> revisions = request.getRevisions();
            if (revisions == null) {
                revisions = new LinkedList<>();
            }
            // Example: revisions [2] and revision 3 give [2, 3]; revisions [2] and revision 2 stay
            // [2]; null revisions and a null revision give [-1]; revisions [2] with a null
            // revision give [2, -1].
            if (request.getRevision() != null) {
                if (!revisions.contains(request.getRevision())) {
                    revisions.add(request.getRevision());
                }
            } else if (!revisions.contains(-1)) {
                revisions.add(-1); // Delete all
            }

            boolean removed = docClient.remove(request.getDocumentId(), request.getOwner(), request.getPath(), revisions);
            // A false return combined with last status 3019 is treated like success for cache
            // cleanup, so the cached entries are dropped in that case too.
            if (removed || docClient.getLastStatus() == 3019) {
                Document document = new Document();
                document.setOwner(request.getOwner());
                document.setPath(request.getPath());

                // Removing the document from the cached folder document list so that we don't
                // have to invalidate that list entirely.
                removeCachedDocumentInfo(request.getOwner(), request.getPath(), request.getDocumentId());

                // And clearing any cache objects regarding this document.
                Cache.getInstance().removeDocument(document);
                Cache.getInstance().removeDocumentInfo(document);
            }
        }

        return result;
    }

    /**
     * Same wrapper pattern; the DeleteFolderResult comes from doDeleteFolder.
     */
    public void deleteFolder(final DeleteFolderRequest request) {
        ProxyWorker<DeleteFolderRequest, DeleteFolderResult> worker =
                new ProxyWorker<DeleteFolderRequest, DeleteFolderResult>(this, request) {
            @Override
            public DeleteFolderResult doWork(DeleteFolderRequest request) {
                return doDeleteFolder(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Removes the folder on the server by ID, owner and path, then clears cache entries only if
     * the server reports removal; the result status is left at its default.
     */
    public DeleteFolderResult doDeleteFolder(final DeleteFolderRequest request) {

        final DeleteFolderResult result = new DeleteFolderResult();

        if (request == null || !request.isValid()) {
            logger.warn("Delete folder request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        FolderClient client = (FolderClient) getManager().getClient(FolderClient.class);
        result.setClient(client);

        boolean removed = client.remove(request.getFolderId(), request.getOwner(), request.getPath());

        if (removed) {
            Document document = new Document();
            document.setOwner(request.getOwner());
            document.setPath(request.getPath());
            // The folder's path is wrapped in a Document so Cache.removeDocument can clear
            // whatever it keeps under that owner and path.
            Cache.getInstance().removeDocument(document);

            // Remove the folder from the cached subfolder list of its parent.
            removeCachedFolderInfo(request.getOwner(), request.getPath());
        }

        return result;
    }

    /**
     * Same wrapper pattern; the GetDocumentInfoResult comes from doGetDocumentInfo.
     */
    public void getDocumentInfo(final GetDocumentInfoRequest request) {
        ProxyWorker<GetDocumentInfoRequest, GetDocumentInfoResult> worker =
                new ProxyWorker<GetDocumentInfoRequest, GetDocumentInfoResult>(this, request) {

            @Override
            public GetDocumentInfoResult doWork(GetDocumentInfoRequest request) {
               return doGetDocumentInfo(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Cache-first lookup of one document's info by owner and path, going to the server only on a
     * cache miss or when refresh is requested.
     */
    public GetDocumentInfoResult doGetDocumentInfo(final GetDocumentInfoRequest request) {

        final GetDocumentInfoResult result = new GetDocumentInfoResult();

        if (request == null || !request.isValid()) {
            logger.warn("GetDocumentInfoRequest is null or invalid.");
            result.setStatus(100002);
            return result;
        }


        // The key is built from owner and path, so the same document under a different owner name
        // string is a separate cache entry.
        String key = CacheKeyFactory.getDocumentListInfoKey(request.getOwner(), request.getPath());
        DocumentInfo docInfo = Cache.getInstance().get(key, DocumentInfo.class);
        result.setInfo(docInfo);
        // When refresh is requested and the server call fails, the result still holds the cached
        // info set just above, so the caller gets stale data with status 0.
        if (request.isRefresh() || docInfo == null) {
            // Won't use the result in cache, refresh it from server.
            DocumentClient client = (DocumentClient) getManager().getClient(DocumentClient.class);
            if (result != null) result.setClient(client);
            DocumentInfo info = client.getDocumentInfo(request.getOwner(), request.getPath());
            if (info == null) {
                logger.warn("Failed to get folder ID: {}", client.getLastStatusMessage());
            } else {
                // Only a non-null server answer overwrites the cache; a failed refresh leaves the
                // old cached entry in place.
                Cache.getInstance().put(key, info);
                result.setInfo(info);
            }
        }

        // Status 0 is set whenever some info is present, from cache or server; with no info the
        // default status remains.
        if (result.getInfo() != null) {
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Same wrapper pattern; the GetFolderInfoResult comes from doGetFolderInfo.
     */
    public void getFolderInfo(final GetFolderInfoRequest request) {

        ProxyWorker<GetFolderInfoRequest, GetFolderInfoResult> worker =
                new ProxyWorker<GetFolderInfoRequest, GetFolderInfoResult>(this, request) {

            @Override
            public GetFolderInfoResult  doWork(GetFolderInfoRequest request) {
               return doGetFolderInfo(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Cache-first lookup of a folder's info by owner and path; doCreateFolder, doListFolder and
     * getParentFolderInfo all depend on it, so changes here affect every cache helper in this
     * class.
     */
    public GetFolderInfoResult doGetFolderInfo(final GetFolderInfoRequest request) {

        final GetFolderInfoResult result = new GetFolderInfoResult();

        if (request == null || !request.isValid()) {
            logger.warn("GetFolderInfoRequest is null or invalid.");
            result.setStatus(100002);
            return result;
        }


        String key = CacheKeyFactory.getFolderInfoCacheKey(request.getOwner(), request.getPath());
        FolderInfo folderInfo = Cache.getInstance().get(key, FolderInfo.class);
        result.setInfo(folderInfo);
        if (request.isRefresh() || folderInfo == null) {
            // Won't use the result in cache, refresh it from server.
            FolderClient client = (FolderClient) getManager().getClient(FolderClient.class);
            if (result != null) result.setClient(client);
            FolderInfo info = client.getFolderInfo(request.getOwner(), request.getPath());
            if (info == null) {
                logger.warn("Failed to get folder ID: {}", client.getLastStatusMessage());
            } else {
                // Fills a missing path from the request before caching, so later cache hits
                // already carry the path.
                if (StringUtil.isNullOrEmpty(info.getPath())) {
                    info.setPath(request.getPath());
                }
                Cache.getInstance().put(key, info);
                result.setInfo(info);
            }
        }

        if (result.getInfo() != null) {
            FolderInfo info = result.getInfo();
            // An owner that is empty or looks like a UUID is replaced with the request's owner, so
            // callers see the owner as they asked for it; this runs on cached and fresh info
            // alike.
            if (StringUtil.isNullOrEmpty(info.getOwner()) || StringUtil.isUuid(info.getOwner())) {
                info.setOwner(request.getOwner());
            }
            // Covers cache hits whose stored entry lacked a path, since the fill above runs only
            // on server fetches.
            if (StringUtil.isNullOrEmpty(info.getPath())) {
                info.setPath(request.getPath());
            }
            result.setStatus(0);
        }
        return result;
    }

    /**
     * Same wrapper pattern; the ListFolderResult comes from doListFolder.
     */
    public void listFolder(final ListFolderRequest request) {

        ProxyWorker<ListFolderRequest, ListFolderResult> worker =
                new ProxyWorker<ListFolderRequest, ListFolderResult>(this, request) {
            @Override
            public ListFolderResult doWork(ListFolderRequest request) {
                return doListFolder(request);
            }
        };

        getManager().dispatch(worker);
    }

    /**
     * Lists a folder's subfolders and documents through two SubDocumentProxy calls and merges both
     * into one result; either failing makes the whole listing fail.
     */
    public ListFolderResult doListFolder(final ListFolderRequest request) {

        final ListFolderResult result = new ListFolderResult();

        if (request == null || !request.isValid()) {
            logger.warn("List folder request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        String folderId = request.getFolderId();

        // Without a folder ID the ID is resolved through doGetFolderInfo on owner and path; on
        // failure the result takes that lookup's status.
        if (StringUtil.isNullOrEmpty(folderId)) {
            GetFolderInfoRequest folderRequest = new GetFolderInfoRequest();
            folderRequest.setOwner(request.getOwner());
            folderRequest.setPath(request.getPath());

            GetFolderInfoResult folderResult = doGetFolderInfo(folderRequest);

            if (folderResult == null || folderResult.getInfo() == null ||
                    StringUtil.isNullOrEmpty(folderResult.getInfo().getId())) {
                logger.warn("Failed to get folder ID.");
                result.setStatus(folderResult.getStatus());
                return result;
            }
            folderId = folderResult.getInfo().getId();
        }

        // Separate proxy instances are used for subfolders and documents, and both requests are
        // issued before either result is read, so the two listings can overlap.
        SubDocumentProxy subProxy = new SubDocumentProxy(getManager());
        ListSubFolderRequest subRequest = new ListSubFolderRequest();
        subRequest.setFolderId(folderId);
        subRequest.setOwner(request.getOwner());
        subRequest.setFolderPath(request.getPath());
        subRequest.setRefresh(request.isRefresh());
        subProxy.listSubFolders(subRequest);

        SubDocumentProxy docProxy = new SubDocumentProxy(getManager());
        ListFolderDocumentRequest docRequest = new ListFolderDocumentRequest();
        docRequest.setFolderId(folderId);
        docRequest.setOwner(request.getOwner());
        docRequest.setFolderPath(request.getPath());
        docRequest.setRefresh(request.isRefresh());
        docProxy.listFolderDocuments(docRequest);

        // The subfolder result is checked first, so when both fail the subfolder status and
        // request ID are the ones reported.
        ServiceProxyResult subResult = subProxy.getResult();
        int subResultStatus = getStatus(subResult);
        if (subResultStatus != 0) {
            result.setRequestId(getRequestId(subResult));
            result.setStatus(subResultStatus);
            return result;
        }

        ServiceProxyResult docResult = docProxy.getResult();
        int docResultStatus = getStatus(docResult);
        if (docResultStatus != 0) {
            result.setRequestId(getRequestId(docResult));
            result.setStatus(docResultStatus);
            return result;
        }

        // Both casts happen only after both statuses were zero.
        ListSubFolderResult subFolders = (ListSubFolderResult) subResult;
        ListFolderDocumentResult docDocuments = (ListFolderDocumentResult) docResult;

        // A null result here leaves that part of the listing unset rather than empty, while the
        // status is still 0.
        if (subFolders != null) {
            result.setFolders(subFolders.getFolders());
        }
        if (docDocuments != null) {
            result.setDocuments(docDocuments.getDocs());
        }

        result.setStatus(0);
        return result;
    }

    /**
     * Same wrapper pattern; the UpdateDocumentResult comes from doUpdateDocument.
     */
    public void updateDocument(final UpdateDocumentRequest request) {
        ProxyWorker<UpdateDocumentRequest, UpdateDocumentResult> worker =
                new ProxyWorker<UpdateDocumentRequest, UpdateDocumentResult>(this, request) {
                    @Override
                    public UpdateDocumentResult  doWork(UpdateDocumentRequest request) {
                        return doUpdateDocument(request);
                    }
                };
        getManager().dispatch(worker);
    }

    /**
     * A non-empty item ID updates that item's status and description; otherwise only the
     * document's description is updated. No cache entry is changed and the result status stays at
     * its default, with the outcome left on the attached client.
     */
    public UpdateDocumentResult doUpdateDocument(final UpdateDocumentRequest request) {

        final UpdateDocumentResult result = new UpdateDocumentResult();

        if (request == null || !request.isValid()) {
            logger.warn("Update document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        if (!StringUtil.isNullOrEmpty(request.getItemId())) {
            // Update item info
            DocumentItemClient client = (DocumentItemClient) getManager().getClient(DocumentItemClient.class);
            result.setClient(client);
            client.updateDocumentItem(request.getItemId(), request.getStatus(), request.getDescription());
        } else {
            DocumentClient client = (DocumentClient) getManager().getClient(DocumentClient.class);
            result.setClient(client);
            client.updateDescription(request.getDocumentId(), request.getDescription());
        }

        return result;
    }

    /**
     * Same wrapper pattern; the CopyFolderResult comes from doCopyFolder.
     */
    public void copyFolder(final CopyFolderRequest request) {
        ProxyWorker<CopyFolderRequest, CopyFolderResult> worker =
                new ProxyWorker<CopyFolderRequest, CopyFolderResult>(this, request) {
                    @Override
                    public CopyFolderResult  doWork(CopyFolderRequest request) {
                        return doCopyFolder(request);
                    }
                };
        getManager().dispatch(worker);
    }

    /**
     * Copies a folder on the server, inserts the copy into the destination parent's cached
     * subfolder list, then uploads licenses again for every document under the copy's path.
     */
    public CopyFolderResult doCopyFolder(final CopyFolderRequest request) {

        final CopyFolderResult result = new CopyFolderResult();

        if (request == null || !request.isValid()) {
            logger.warn("Copy folder request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        FolderClient client = (FolderClient) getManager().getClient(FolderClient.class);
        result.setClient(client);

        FolderInfo folderInfo = client.copy(request.getFolderId(), request.getOwner(), request.getPath(),
                request.getDstOwner(), request.getDstPath(), request.getOverwrite());

        // A null copy leaves the result with its default status and the client attached.
        if (folderInfo == null) {
            return result;
        }

        // The cache helper rejects an empty owner, so the current username is used as the
        // destination owner when none was given.
        if (StringUtil.isNullOrEmpty(request.getDstOwner())) {
            request.setDstOwner(getManager().getUsername());
        }
        result.setFolderInfo(folderInfo);
        // addFolderToCache replaces any cached sibling with the same name, so overwriting a folder
        // of that name leaves one entry, not two.
        addFolderToCache(request.getDstOwner(), request.getDstPath(), folderInfo);
        // The path must be set before syncFolderLicenses, which returns 100007 without touching
        // licenses when the folder has no path.
        if (StringUtil.isNullOrEmpty(folderInfo.getPath())) {
            folderInfo.setPath(request.getDstPath());
        }
        // The sync status is not copied into the result, so a failed license sync does not change
        // the copy's outcome.
        syncFolderLicenses(folderInfo);

        return result;
    }

    /**
     * Same wrapper pattern; the MoveFolderResult comes from doMoveFolder.
     */
    public void moveFolder(final MoveFolderRequest request) {
        ProxyWorker<MoveFolderRequest, MoveFolderResult> worker =
                new ProxyWorker<MoveFolderRequest, MoveFolderResult>(this, request) {
                    @Override
                    public MoveFolderResult  doWork(MoveFolderRequest request) {
                        return doMoveFolder(request);
                    }
                };
        getManager().dispatch(worker);
    }

    /**
     * Moves a folder on the server, moves its entry between the old and new parents' cached
     * subfolder lists, clears the cached Document at the old path, then uploads licenses again for
     * documents under the new path.
     */
    public MoveFolderResult doMoveFolder(final MoveFolderRequest request) {

        final MoveFolderResult result = new MoveFolderResult();

        if (request == null || !request.isValid()) {
            logger.warn("Move folder request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        FolderClient client = (FolderClient) getManager().getClient(FolderClient.class);
        result.setClient(client);

        FolderInfo folderInfo = client.move(request.getFolderId(), request.getOwner(), request.getPath(),
                request.getDstOwner(), request.getDstPath(), request.getOverwrite());

        if (folderInfo == null) {
            return result;
        }

        // Empty source and destination owners default to the current username so the cache
        // helpers, which refuse empty owners, can find both parents.
        if (StringUtil.isNullOrEmpty(request.getOwner())) {
            request.setOwner(getManager().getUsername());
        }
        if (StringUtil.isNullOrEmpty(request.getDstOwner())) {
            request.setDstOwner(getManager().getUsername());
        }

        // Update the cached subfolder lists of the old and new parent folders.
        removeCachedFolderInfo(request.getOwner(), request.getPath());
        addFolderToCache(request.getDstOwner(), request.getDstPath(), folderInfo);
        Document document = new Document();
        document.setOwner(request.getOwner());
        document.setPath(request.getPath());
        // The old path is cleared from the cache by owner and path, matching how doDeleteFolder
        // clears a removed folder.
        Cache.getInstance().removeDocument(document);

        if (StringUtil.isNullOrEmpty(folderInfo.getPath())) {
            folderInfo.setPath(request.getDstPath());
        }

        // As in doCopyFolder, the sync status is not written into the result.
        syncFolderLicenses(folderInfo);
        return result;
    }

    /**
     * Same wrapper pattern; the CopyDocumentResult comes from doCopyDocument.
     */
    public void copyDocument(final CopyDocumentRequest request) {
        ProxyWorker<CopyDocumentRequest, CopyDocumentResult> worker =
                new ProxyWorker<CopyDocumentRequest, CopyDocumentResult>(this, request) {
            @Override
            public CopyDocumentResult doWork(CopyDocumentRequest request) {
                return doCopyDocument(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Copies a document on the server, adds the returned DocumentInfo to the destination folder's
     * cached document list, and uploads the copy's licenses again.
     */
    public CopyDocumentResult doCopyDocument(final CopyDocumentRequest request) {

        final CopyDocumentResult result = new CopyDocumentResult();

        if (request == null || !request.isValid()) {
            logger.warn("Copy document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        DocumentClient client = (DocumentClient) getManager().getClient(DocumentClient.class);
        result.setClient(client);
        DocumentInfo docInfo = client.copy(request.getDocumentId(), request.getOwner(), request.getPath(),
                request.getDstOwner(), request.getDstPath(), null, null, request.getOverwrite());

        // A null copy leaves the result at its default status; the failure is visible only through
        // the attached client.
        if (docInfo == null) {
            logger.warn("Failed to copy document. status={}", client.getLastStatusMessage());
            return result;
        }

        if (StringUtil.isNullOrEmpty(request.getOwner())) {
            request.setOwner(getManager().getUsername());
        }
        if (StringUtil.isNullOrEmpty(request.getDstOwner())) {
            request.setDstOwner(getManager().getUsername());
        }
        result.setDocument(docInfo);
        // Merges by document ID, so if the copy's ID already exists in the cached list its cached
        // items are carried over into the returned info.
        addDocumentToCache(request.getDstOwner(), request.getDstPath(), docInfo);
        // The sync status is not added to the result; only a log line marks a failure.
        syncDocumentLicenses(docInfo);
        return result;
    }

    /**
     * Same wrapper pattern; the MoveDocumentResult comes from doMoveDocument.
     */
    public void moveDocument(final MoveDocumentRequest request) {
        ProxyWorker<MoveDocumentRequest, MoveDocumentResult> worker =
                new ProxyWorker<MoveDocumentRequest, MoveDocumentResult>(this, request) {
            @Override
            public MoveDocumentResult doWork(MoveDocumentRequest request) {
                return doMoveDocument(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Moves a document on the server, then removes it from the source folder's cached list, adds
     * it to the destination's, clears the cached Document at the old path, and uploads its
     * licenses again.
     */
    public MoveDocumentResult doMoveDocument(final MoveDocumentRequest request) {

        final MoveDocumentResult result = new MoveDocumentResult();

        if (request == null || !request.isValid()) {
            logger.warn("Move document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        DocumentClient client = (DocumentClient) getManager().getClient(DocumentClient.class);
        result.setClient(client);
        DocumentInfo docInfo = client.move(request.getDocumentId(), request.getOwner(), request.getPath(),
                request.getDstOwner(), request.getDstPath(), null, null, request.getOverwrite());

        if (docInfo == null) {
            logger.warn("Failed to move document. Status={}", client.getLastStatusMessage());
            return result;
        }

        if (StringUtil.isNullOrEmpty(request.getOwner())) {
            request.setOwner(getManager().getUsername());
        }
        if (StringUtil.isNullOrEmpty(request.getDstOwner())) {
            request.setDstOwner(getManager().getUsername());
        }
        // The destination path is built by plain concatenation, so the destination folder path
        // must end with the separator: "/archive/" plus "a.txt" gives "/archive/a.txt", while
        // "/archive" would give "/archivea.txt".
        if (StringUtil.isNullOrEmpty(request.getDstPath())) {
            request.setDstPath(request.getDstFolderPath() + StringUtil.basename(request.getPath()));
        }
        // Removal runs before the insert, so when source and destination share a parent the entry
        // is dropped and then added back with the moved info.
        removeCachedDocumentInfo(request.getOwner(), request.getPath(), request.getDocumentId());
        addDocumentToCache(request.getDstOwner(), request.getDstPath(), docInfo);
        Document document = new Document();
        document.setOwner(request.getOwner());
        document.setPath(request.getPath());
        Cache.getInstance().removeDocument(document);

        syncDocumentLicenses(docInfo);
        return result;
    }

    /**
     * Same wrapper pattern; the DownloadDocumentResult comes from doDownloadDocument.
     */
    public void downloadDocument(final DownloadDocumentRequest request) {
        ProxyWorker<DownloadDocumentRequest, DownloadDocumentResult> worker =
                new ProxyWorker<DownloadDocumentRequest, DownloadDocumentResult>(this, request) {
                    @Override
                    public DownloadDocumentResult  doWork(DownloadDocumentRequest request) {
                        return doDownloadDocument(request);
                    }
                };
        getManager().dispatch(worker);
    }

    /**
     * Starts the license download and the item download, waits for the license first, then for the
     * item, and finally decrypts the license to build a SecureCacheInputStream that is put on the
     * result for the caller to read.
     */
    public DownloadDocumentResult doDownloadDocument(final DownloadDocumentRequest request) {

        final DownloadDocumentResult result = new DownloadDocumentResult();

        if (request == null || !request.isValid()) {
            logger.warn("Download document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        // Example: a dataLength of 10000 gives a total of 14000; the item events can move
        // completed up to 10000 and the license step below adds the final 4000.
        result.setTotal(request.getDataLength() + LICENSE_OVERHEAD);
        request.setTotal(result.getTotal());     // consistent with overall progress displayed in outer proxy

        //
        // First we launch license download in background
        //
        DownloadDocumentLicenseRequest licenseRequest = new DownloadDocumentLicenseRequest();
        licenseRequest.setDocument(request.getDocument());
        // The license proxy comes from the manager's proxy factory, while the item proxy below is
        // created directly.
        DocumentLicenseProxy licenseProxy =
                (DocumentLicenseProxy) getManager().getProxyFactory().getServiceProxy(DocumentLicenseProxy.class);
        licenseProxy.downloadDocumentLicense(licenseRequest);

        //
        // Then we download the item in background.
        //
        DownloadItemRequest itemRequest = new DownloadItemRequest();
        itemRequest.setDocument(request.getDocument());
        itemRequest.setItemId(request.getItemId());
        itemRequest.setDataLength(request.getDataLength());
        itemRequest.setTotal(request.getTotal());

        DocumentItemProxy itemProxy = new DocumentItemProxy(getManager());
        // Unlike the upload listener, this one passes the result's running completed count to
        // updateProgress, so reported progress accumulates across item events and the license
        // step.
        itemProxy.addProgressChangeListener(new ProgressChangeListener() {
            @Override
            public void onProgressChange(ProgressChangeEvent event) {
                result.addToCompleted(event.getEventCompleted());
                updateProgress(event.getEventCompleted(), result.getCompleted(), result.getTotal());
            }
        });
        itemProxy.downloadItem(itemRequest);

        logger.trace(" >> Waiting for license worker to stop.");
        // The license result is read before the item result; on a license failure the method
        // returns without reading the item result.
        ServiceProxyResult licenseResult = licenseProxy.getResult();
        int licenseStatus = getStatus(licenseResult);
        if (licenseStatus != 0) {
            logger.warn("License download failed. Status={}", StatusCode.toString(licenseStatus));
            result.setRequestId(licenseResult == null ? null : licenseResult.getRequestId());
            result.setStatus(licenseStatus);
            return result;
        }

        DownloadDocumentLicenseResult downloadLicenseResult = (DownloadDocumentLicenseResult) licenseResult;
        // Then we add the license overhead to the total overall progress.
        result.addToCompleted(LICENSE_OVERHEAD);
        // Progress for the license part is reported only after the license succeeded, so a failed
        // license never counts toward completion.
        updateProgress(LICENSE_OVERHEAD, result.getCompleted(), result.getTotal());

        // Check the item download status
        ServiceProxyResult itemResult = itemProxy.getResult();
        // A missing item result is mapped to 100007 here instead of going through getStatus.
        int itemStatus  = itemResult == null ? 100007 : itemResult.getStatus();
        if (itemStatus != 0) {
            logger.warn("Failed to download item. status={}", StatusCode.toString(itemStatus));
            result.setStatus(itemStatus);
            result.setRequestId(itemResult == null ? null : itemResult.getRequestId());
            return result;
        }

        logger.trace("Creating secure input stream.");

        // Now create stream out of downloaded license and item data
        int iStreamStatus = getSecureStream(request, result, downloadLicenseResult);

        if (iStreamStatus != 0) {
            logger.warn("Failed to get secure cache stream: {}", StatusCode.toString(iStreamStatus));
            result.setStatus(iStreamStatus);
            // The request ID reported for a stream failure is the license download's, since
            // getSecureStream works on the license result.
            result.setRequestId(downloadLicenseResult == null ? null : downloadLicenseResult.getRequestId());
            return result;
        }

        logger.trace("Item download worker: ALL DONE.");
        result.setStatus(0);
        return result;
    }

    /**
     * Returns a status code and sets the stream on the result only when it returns 0; codes are
     * 100002 for null inputs, 100013 with no user certificate, 100007 with no passphrase, 4025 for
     * an expired or not-yet-effective license, 1012 when decryption or certificate parsing fails,
     * and 100008 when the stream cannot be opened.
     */
    private int getSecureStream(DownloadDocumentRequest request, DownloadDocumentResult result,
        DownloadDocumentLicenseResult licenseResult) {

        if (request == null || result == null || licenseResult == null) {
            logger.warn("Document/license download request/result must not be null.");
            return 100002;
        }

        // The user's certificate and passphrase from the manager's credentials are both needed to
        // unlock a license addressed to the owner.
        Certificate ownerCert = manager.getUserCredential().getUserCertificate();
        if (ownerCert == null) {
            logger.warn("User cert not found.");
            return 100013;
        }

        String ownerPassword = manager.getUserCredential().getPassphrase();
        if (StringUtil.isNullOrEmpty(ownerPassword)) {
            logger.warn("User passphrase not found.");
            return 100007;
        }

        // Decrypt and unwrap license
        Certificate creatorCert = licenseResult.getCreatorCert();
        // The unlock command takes the downloaded license, the owner's certificate, the creator's
        // certificate from the license result, and the passphrase; its decrypted data is expected
        // to be the document certificate as JSON.
        LicenseCommand lc = new LicenseCommand(SecurityAction.UNLOCK);
        lc.prepareToUnlock(licenseResult.getLicense(), ownerCert, creatorCert, ownerPassword);
        DataObject dataObj = null;
        try {
            dataObj = CryptoEngine.getInstance().doCrypto(lc);
        } catch (Exception e) {
            String message = e.getMessage();
            // Only these two message prefixes map to 4025; any other exception, or one with a null
            // message, is logged and leaves dataObj null, which becomes 1012 below.
            if (message != null && (message.startsWith("License Expired") || message.startsWith("License not yet effective"))) {
                logger.warn("License not effective or expired.");
                return 4025;
            }
            else {
                logger.warn("Decryption failed: ", e);
            }
        }

        if (dataObj == null) {
            logger.warn("Decryption failed");
            return 1012;
        }

        // The decrypted data is parsed as a JSON Certificate; a null parse also yields 1012, the
        // same code as a decryption failure.
        Certificate docCert = JsonUtil.forJsonString(dataObj.getData(), Certificate.class);

        if (docCert == null) {
            logger.warn("Invalid doc certificate object");
            return 1012;
        }

        // Now create secure cache input stream, ready for caller to use
        SecureCacheInputStream ci;
        try {
            // The stream is opened over the request's document using the document certificate just
            // unlocked; an IOException here gives 100008.
            ci = new SecureCacheInputStream(request.getDocument(), docCert);
        } catch (IOException e) {
            logger.warn("Failed to to create secure cache stream.", e);
            return 100008;
        }
        if (ci == null) {
            return 100008;
        }
        result.setStream(ci);
        return 0;
    }

    /**
     * Same wrapper pattern; the GetDocumentItemsResult comes from doGetDocumentItems.
     */
    public void getDocumentItems(final GetDocumentItemsRequest request) {
        ProxyWorker<GetDocumentItemsRequest, GetDocumentItemsResult> worker =
                new ProxyWorker<GetDocumentItemsRequest, GetDocumentItemsResult>(this, request) {
                    @Override
                    public GetDocumentItemsResult doWork(GetDocumentItemsRequest request) {
                        return doGetDocumentItems(request);
                    }
                };

        manager.dispatch(worker);
    }

    /**
     * Queries items of documents by the request's criteria with no caching: a count-only criteria
     * sets just the total, otherwise just the item list; the result status is left at its default.
     */
    public GetDocumentItemsResult doGetDocumentItems(final GetDocumentItemsRequest request) {

        final GetDocumentItemsResult result = new GetDocumentItemsResult();

        if (request == null || !request.isValid()) {
            logger.warn("GetDocumentItemsRequest is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        DocumentItemClient client = (DocumentItemClient) getManager().getClient(DocumentItemClient.class);
        result.setClient(client);

        if (request.getCriteria().isCountOnly()) {
            result.setTotal(client.getCount(request.getCriteria()));
        } else {
            result.setItems(client.list(request.getCriteria()));
        }

        return result;
    }

    /**
     * Shared by every cache helper below; resolves the parent path's folder info through
     * doGetFolderInfo, so a cache miss here costs a server call and caches the parent as a side
     * effect. Returns null when the info or its ID is missing.
     */
    private FolderInfo getParentFolderInfo(final String owner, final String path) {
        String parentPath = StringUtil.getParentPath(path);

        GetFolderInfoRequest request = new GetFolderInfoRequest();
        request.setOwner(owner);
        request.setPath(parentPath);

        GetFolderInfoResult result = doGetFolderInfo(request);

        if (result == null || result.getInfo() == null ||
                StringUtil.isNullOrEmpty(result.getInfo().getId())) {
            logger.warn("Failed to get folder info.");
            return null;
        }
        return result.getInfo();
    }

    /*
     * In the folder document list, remove the item identified by 'docId' and
     * 'itemId' under 'owner'.
     */
    private boolean removeCachedItem(final String owner, final String path, final String docId,
            final String itemId) {
        // Every identifier is needed, and any empty one returns false without looking up the
        // parent or touching the cache.
        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path) ||
                StringUtil.isNullOrEmpty(docId) || StringUtil.isNullOrEmpty(itemId) ) {
            return false;
        }

        FolderInfo parent = getParentFolderInfo(owner, path);
        if (parent == null) {
            return false;
        }

        String key = CacheKeyFactory.getFolderDocumentListCacheKey(parent.getId());
        Cache cache = Cache.getInstance();
        // The boolean returned is whatever Cache.update returns for this key.
        return cache.update(key, new TypeReference<List<DocumentInfo>>() {}, new Processor<List<DocumentInfo>>() {
            @Override
            public void process(List<DocumentInfo> list) {
                if (list == null) {
                    return;
                }

                DocumentInfo docToRemove = ListUtil.findFirst(list, new Predicate<DocumentInfo>() {

                    @Override
                    public boolean of(DocumentInfo doc) {
                        // Matches on ID only and takes the first hit, so if the list holds the
                        // same ID twice only the first entry is edited.
                        return (doc != null && doc.getId().equals(docId));
                    }
                });

                if (docToRemove != null) {
                    DocumentItemInfo itemToRemove = ListUtil.findFirst(docToRemove.getItems(),
                            new Predicate<DocumentItemInfo>() {

                        @Override
                        public boolean of(DocumentItemInfo item) {
                            return item != null && item.getId().equals(itemId);
                        }
                    });
                    if (itemToRemove != null) {
                        // Only the item is removed; the parent DocumentInfo stays in the list.
                        docToRemove.getItems().remove(itemToRemove);
                    }
                }
            }
        });
    }

    /**
     * Inserts or replaces a document in its parent folder's cached document list, keyed by
     * document ID, and keeps the items already cached for it. Example: cached doc D with items A
     * and B, update D with item C, result is one entry D holding C, A and B, moved to the end of
     * the list.
     */
    private boolean addDocumentToCache(final String owner, final String path, final DocumentInfo update) {
        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path) || update == null) {
            return false;
        }

        FolderInfo parent = getParentFolderInfo(owner, path);
        if (parent == null) {
            return false;
        }

        // Captured as a final local so the anonymous predicate can compare against it.
        final String docId = update.getId();

        String key = CacheKeyFactory.getFolderDocumentListCacheKey(parent.getId());
        Cache cache = Cache.getInstance();
        return cache.update(key, new TypeReference<List<DocumentInfo>>() {}, new Processor<List<DocumentInfo>>() {
            @Override
            public void process(List<DocumentInfo> list) {
                if (list == null) {
                    return;
                }

                DocumentInfo docToRemove = ListUtil.findFirst(list, new Predicate<DocumentInfo>() {
                    @Override
                    public boolean of(DocumentInfo doc) {
                        return (doc != null && doc.getId().equals(docId));
                    }
                });

                if (docToRemove != null) {
                    if (docToRemove.getId().equals(update.getId()) && docToRemove.getItems() != null) {
                        // Carry the items already cached for this document over to the new document info.
                        for (DocumentItemInfo item : docToRemove.getItems()) {
                            update.addItem(item);
                        }
                    }
                    // The old entry is removed and the update appended, so a replaced document
                    // moves to the end of the list rather than keeping its place.
                    list.remove(docToRemove);
                }
                list.add(update);
            }
        });
    }

    /*
     * In the folder document list, remove the document with the specified ID or path under the
     * specified owner.
     */
    private boolean removeCachedDocumentInfo(final String owner, final String path, final String docId) {

        // All three values are needed; any empty one returns false without touching the cache.
        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path) || StringUtil.isNullOrEmpty(docId)) {
            return false;
        }

        FolderInfo parent = getParentFolderInfo(owner, path);
        if (parent == null) {
            return false;
        }

        String key = CacheKeyFactory.getFolderDocumentListCacheKey(parent.getId());
        Cache cache = Cache.getInstance();
        return cache.update(key, new TypeReference<List<DocumentInfo>>() {}, new Processor<List<DocumentInfo>>() {
            @Override
            public void process(List<DocumentInfo> list) {
                if (list == null) {
                    return;
                }

                DocumentInfo docToRemove = ListUtil.findFirst(list, new Predicate<DocumentInfo>() {
                    @Override
                    public boolean of(DocumentInfo doc) {
                        // Matches on ID or on owner and path, so an entry cached under an older ID
                        // for the same path is still removed; only the first match is dropped.
                        return (doc != null &&
                                (docId.equals(doc.getId()) ||
                                 (owner .equals(doc.getOwner()) && path.equals(doc.getPath())))
                                );
                    }
                });

                if (docToRemove != null) {
                    list.remove(docToRemove);
                }

            }
        });
    }

    /**
     * Inserts or replaces a folder in its parent's cached subfolder list, matching by folder name
     * rather than ID, and appends the new entry at the end.
     */
    private boolean addFolderToCache(final String owner, final String path, final FolderInfo newFolder) {

        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path) || newFolder == null) {
            return false;
        }

        FolderInfo parent = getParentFolderInfo(owner, path);
        if (parent == null) {
            return false;
        }

        String key = CacheKeyFactory.getSubFolderListCacheKey(parent.getId());
        Cache cache = Cache.getInstance();
        return cache.update(key, new TypeReference<List<FolderInfo>>() {}, new Processor<List<FolderInfo>>() {
            @Override
            public void process(List<FolderInfo> list) {

                FolderInfo folderToRemove = ListUtil.findFirst(list, new Predicate<FolderInfo>() {
                    @Override
                    public boolean of(FolderInfo folder) {
                        // Compares names through StringUtil.equal, so a same-named sibling is
                        // replaced even if its ID differs.
                        return (folder != null && StringUtil.equal(folder.getName(), newFolder.getName()));
                    }
                });

                if (folderToRemove != null) {
                    list.remove(folderToRemove);
                }
                list.add(newFolder);
            }
        });
    }

    /**
     * Removes one folder from its parent's cached subfolder list by the last segment of its path;
     * returns false when owner or path is empty or the parent cannot be found.
     */
    private boolean removeCachedFolderInfo(final String owner, final String path) {

        if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path)) {
            return false;
        }

        FolderInfo parent = getParentFolderInfo(owner, path);
        if (parent == null) {
            return false;
        }

        // The name is taken from the path rather than from a FolderInfo, because callers pass only
        // owner and path.
        final String name = StringUtil.basename(path);

        String key = CacheKeyFactory.getSubFolderListCacheKey(parent.getId());
        Cache cache = Cache.getInstance();
        return cache.update(key, new TypeReference<List<FolderInfo>>() {}, new Processor<List<FolderInfo>>() {
            @Override
            public void process(List<FolderInfo> list) {
                FolderInfo folderToRemove = ListUtil.findFirst(list, new Predicate<FolderInfo>() {
                    @Override
                    public boolean of(FolderInfo folder) {
                        return folder != null && StringUtil.equal(name, folder.getName());
                    }
                });

                if (folderToRemove != null) {
                    list.remove(folderToRemove);
                }
            }
        });
    }

    /**
     * Uploads licenses for one document through a new DocumentLicenseProxy, sending only the
     * document ID, and returns that upload's status; a null info or an empty ID returns 100007
     * without any upload.
     */
    private int syncDocumentLicenses(DocumentInfo docInfo) {

        if (docInfo == null) {
            return 100007;
        }
        String docId = docInfo.getId();
        if (StringUtil.isNullOrEmpty(docId)) {
            return 100007;
        }
        UploadDocumentLicenseRequest request = new UploadDocumentLicenseRequest();
        request.setDocumentId(docId);

        DocumentLicenseProxy licenseProxy = new DocumentLicenseProxy(getManager());
        licenseProxy.uploadLicense(request);

        // The result is read right after the upload is started, and getStatus turns it into the
        // value returned to the caller.
        ServiceProxyResult result = licenseProxy.getResult();
        int status = getStatus(result);
        if (status != 0) {
            logger.warn("Failed to sync document licenses after copy.");
        }

        return status;
    }

    /**
     * Lists every document whose path starts with the folder's path, for the folder's owner ID and
     * without all items, then syncs each one's licenses. Example: statuses 0, 5, 7 return 5 after
     * all three run; 0 then 110001 returns 110001 at once and later documents are skipped.
     */
    private int syncFolderLicenses(FolderInfo folderInfo) {

        if (folderInfo == null) {
            return 100007;
        }
        if (StringUtil.isNullOrEmpty(folderInfo.getPath())) {
            logger.warn("Folder path not set.");
            return 100007;
        }

        DocumentCriteria criteria = new DocumentCriteria();
        criteria.setPathPrefix(folderInfo.getPath());
        // The criteria uses the folder's owner ID, not the owner name used elsewhere in this
        // class.
        criteria.setOwner(folderInfo.getOwnerId());
        criteria.setIncludeAllItems(false);

        DocumentClient client = (DocumentClient) getManager().getClient(DocumentClient.class);
        List<DocumentInfo> docs = QueryUtil.listAll(client, criteria);
        // A null list returns the client's last status, which can differ from 100007.
        if (docs == null) {
            logger.warn("Listing document failed. Status={}", client.getLastStatusMessage());
            return client.getLastStatus();
        }

        // An empty folder counts as success and no license proxy is created.
        if (docs.size() == 0) {
            logger.info("Folder doesn't contain any document.");
            return 0;
        }

        int status = 0;
        for (DocumentInfo item : docs) {
            int tempStatus  = syncDocumentLicenses(item);
            // 110001 is the one status that stops the loop; every other failure is kept only if it
            // is the first non-zero status seen.
            if (tempStatus == 110001) {
                return tempStatus;
            }

            // If an error happens for one document, we continue with other documents, and return the first error.
            if (status == 0 && tempStatus != 0) {
                status = tempStatus;
            }
        }
        return status;
    }
}
