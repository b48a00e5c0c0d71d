/*
 * Makes sure that each given public certificate holds a license for each document item in scope,
 * creating the missing licenses from a license the current user can already open. The four public
 * sync methods each wrap a private worker method in a ProxyWorker and hand it to the manager's
 * dispatch. Folder, inbox and document syncs fan out one child SubEndpointProxy per document item
 * and pass the same certificate list to each. Inbox sync also starts a child folder sync for each
 * folder shared by another user. Completion listeners on the children add success and failure
 * counts to the parent's result, and each level keeps the first non-zero status it sees.
 */
package com.belvivik.vaultproxy.ws.proxy.internal;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.security.AccessRights;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.security.SecurityAction;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Selector;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.common.ws.criteria.LicenseCriteria;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.event.CompletionEvent;
import com.belvivik.coreproxy.ws.proxy.event.CompletionListener;
import com.belvivik.vaultcommon.data.DocumentVersionEntry;
import com.belvivik.vaultcommon.enumeration.ResourceType;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentClient;
import com.belvivik.vaultproxy.ws.client.dlp.LicenseClient;
import com.belvivik.vaultproxy.ws.client.dlp.RightsClient;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.LicenseInfo;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.RightsServiceResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncDocumentItemRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncDocumentItemResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncFolderResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncInboxRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.SyncInboxResult;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sub-endpoint proxy is responsible for syncing folders, inbox items, documents
 * and document items by creating missing licenses. <br>
 */
public class SubEndpointProxy extends CoreServiceProxy {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(SubEndpointProxy.class);

    /**
     * Each child proxy made in this class is built with this proxy's manager, so children use the
     * same clients, username and user credential.
     */
    public SubEndpointProxy(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Download and create licenses for the document in all associated
     * folders.
     *
     * @param request the sync folder request
     */
    public void syncFolder(SyncFolderRequest request) {
        // The worker only forwards to doSyncFolder, and dispatch passes it to the manager, so when
        // the work runs depends on the manager.
        ProxyWorker<SyncFolderRequest, SyncFolderResult> worker = new ProxyWorker<SyncFolderRequest, SyncFolderResult>(
                this, request) {
            @Override
            public SyncFolderResult doWork(SyncFolderRequest req) {
                return doSyncFolder(req);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Pages through the documents owned by req's owner under its path prefix, 20 at a time. For
     * each document that has items it starts one child item sync per item and collects the
     * children's results. The status is the first non-zero result of any document, or 0.
     */
    private SyncFolderResult doSyncFolder(SyncFolderRequest req) {
        SyncFolderResult r = new SyncFolderResult();
        if (req == null || !req.isValid()) {
            // handle error.
            logger.warn("Sync folder request is null/invalid.");
            // A null or invalid request gets status 100002 before any client is touched, and each
            // private worker method here does the same.
            r.setStatus(100002);
            return r;
        }

        logger.info("Syncing folder {}{}", req.getOwner(), req.getPath());
        DocumentClient client = getManager().getClient(DocumentClient.class);
        r.setClient(client);
        DocumentCriteria c = new DocumentCriteria();
        c.setOwner(req.getOwner());
        c.setPathPrefix(req.getPath());
        // The count is used only as the progress denominator, so a failed count falls back to 100
        // and paging still runs to the end.
        Long total = client.getCount(c);
        if (total == null) {
            logger.warn("Failed to get total number of document for user. Status={}",
                    client.getLastStatusMessage());
            total = 100L;
        }
        req.setTotal(total);

        int offset = 0;
        int limit = 20;
        int ret = 0;
        // Asks for items to be included in each DocumentInfo, because the loop below reads
        // info.getItems() to find what to sync.
        c.setIncludeAllItems(true);
        c.setLimit(limit);
        // Each pass fetches one page at the current offset. Example with 45 documents: offsets 0,
        // 20 and 40 return 20, 20 and 5 entries, and the short page of 5 ends the loop.
        do {
            c.setOffset(offset);
            List<DocumentInfo> list = client.list(c);
            // A failed page ends the sync at once, so later pages are skipped and the counts
            // gathered from earlier pages stay in r.
            if (list == null) {
                logger.warn("Document listing failed. Status={}", client.getLastStatusMessage());
                return r;
            }

            for (DocumentInfo info : list) {
                if (info != null && info.getItems() != null) {
                    logger.trace("Syncing {} items.", info.getItems().size());
                    // A new list for each document, so getResults covers only that document's item
                    // children.
                    List<SubEndpointProxy> itemvaults = new LinkedList<>();
                    for (DocumentItemInfo item : info.getItems()) {
                        // We don't want to mess with the progressive result up
                        // there
                        // so create a brand new sub-vault.
                        SubEndpointProxy itemvault = new SubEndpointProxy(getManager());
                        SyncDocumentItemRequest itemreq = new SyncDocumentItemRequest();
                        // Every item request gets the folder request's full certificate list, so
                        // each item is checked against all of those certificates.
                        itemreq.setPublicCerts(req.getPublicCerts());
                        itemreq.setItemId(item.getId());
                        // The listener writes to this method's r: a child status of 0 adds to
                        // successCount and anything else adds to failureCount.
                        itemvault.addCompletionListener(new CompletionListener() {
                            @Override
                            public void onCompletion(CompletionEvent event) {
                                // increase success/failure count.
                                if (getStatus(event.getResult()) == 0) {
                                    r.successCount++;
                                } else {
                                    r.failureCount++;
                                }
                            }
                        });
                        itemvaults.add(itemvault);
                        itemvault.syncDocumentItem(itemreq);
                        // don't wait
                    }

                    // The value getResults returns for this document's children is taken as the
                    // document's status.
                    int res = getResults(itemvaults, true);
                    // Progress counts documents, not items, and both branches add one, so each
                    // listed document moves progress by exactly one.
                    req.addProgress(1);
                    updateProgress(1, req.getProgress(), req.getTotal());
                    // Keeps the first non-zero status. Example: document statuses 0, 5, 7 leave
                    // ret at 0, then 5, then still 5.
                    ret = ret == 0 ? res : ret;
                    // Setting ret to the first one found to be non-success.
                } else {
                    req.addProgress(1);
                    updateProgress(1, req.getProgress(), req.getTotal());
                }
            }

            // A page shorter than the limit is the last one. With exactly 40 documents, the third
            // page comes back empty and 0 < 20 ends the loop.
            if (list.size() < limit) {
                // no more entries.
                logger.trace("No more entries.");
                r.setStatus(ret);
                return r;
            }
            // Only full pages reach here, so the next offset starts right after the page just
            // handled.
            offset += limit;
        } while (true);
    }

    /**
     * Sync inbox container.
     * Download and create licenses for the document in inbox of the user.
     *
     * @param req the req
     */
    public void syncInbox(SyncInboxRequest req) {
        // Same dispatch pattern as syncFolder, routed to doSyncInbox.
        ProxyWorker<SyncInboxRequest, SyncInboxResult> worker = new ProxyWorker<SyncInboxRequest, SyncInboxResult>(
                this, req) {
            @Override
            public SyncInboxResult doWork(SyncInboxRequest req) {
                return doSyncInbox(req);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Reads the user's inbox access entries from the RightsClient. Documents owned by someone else
     * are synced item by item, and folders owned by another user are handed to a child folder
     * sync. Progress moves one unit per handled entry.
     */
    private SyncInboxResult doSyncInbox(SyncInboxRequest req) {
        SyncInboxResult r = new SyncInboxResult();
        if (req == null || !req.isValid()) {
            // handle error.
            logger.warn("Sync inbox request is null/invalid.");
            r.setStatus(100002);
            return r;
        }

        logger.info("Syncing inbox.");
        RightsClient client = getManager().getClient(RightsClient.class);
        r.setClient(client);
        RightsServiceResult.ReadInbox inbox = client.getInboxItems();
        // If the inbox or its access list is missing, the client's last status becomes the result
        // status.
        if (inbox == null || inbox.access == null) {
            logger.warn("Failed to get inbox items. Status={}", client.getLastStatusMessage());
            r.setStatus(client.getLastStatus());
            return r;
        }

        // Inbox may contain the same document items twice.
        inbox.merge();

        // The size logged here is taken after merge, and it is also the count used for the
        // progress total below.
        logger.trace("Got access with {} entries.", inbox.access.size());

        // If there is nothing in the inbox... well, nothing to be sync'ed.
        if (0 == inbox.access.size()) {
            // An empty inbox still reports complete progress (1 of 1) with status 0.
            logger.info("No inbox items to be sync'ed.");
            req.setTotal(1);
            updateProgress(1, 1, 1);
            r.setStatus(0);
            return r;
        }

        // Document entries always add one unit of progress. Folder entries add one only when their
        // child's completion listener fires, and the skipped folder cases add none.
        req.setTotal(inbox.access.size());
        int retval = 0;
        // Some resources in there may be documents and some may be folders.
        for (ResourceAccessInfo access : inbox.access) {
            // An entry is handled as a document only if it has the DOCUMENT type and a non-null
            // document. An entry with both types takes this branch.
            if (access.hasResourceType(ResourceType.DOCUMENT) && access.getDocument() != null) {
                // ignore all null reference.
                DocumentInfo document = access.getDocument();
                // Documents with no items, or whose owner equals the manager's username, are
                // counted as progress and not synced.
                if (document == null || document.getItems() == null || document.getItems().size() == 0
                        || StringUtil.equal(document.getOwner(), getManager().getUsername())) {
                    // skip.
                    req.addProgress(1);
                    updateProgress(1, req.getProgress(), req.getTotal());
                    continue;
                }
                // Owner certificate in there may be an issue later as the cert
                // may be revoked, deleted and all that messy things.
                List<SubEndpointProxy> itemvaults = new LinkedList<>();
                for (DocumentItemInfo item : document.getItems()) {
                    SyncDocumentItemRequest itemreq = new SyncDocumentItemRequest();
                    itemreq.setPublicCerts(req.getPublicCerts());
                    itemreq.setItemId(item.getId());
                    SubEndpointProxy itemvault = new SubEndpointProxy(getManager());
                    itemvault.addCompletionListener(new CompletionListener() {
                        @Override
                        public void onCompletion(CompletionEvent event) {
                            // increase success/failure count.
                            if (getStatus(event.getResult()) == 0) {
                                r.successCount++;
                            } else {
                                r.failureCount++;
                            }
                        }
                    });
                    itemvaults.add(itemvault);
                    itemvault.syncDocumentItem(itemreq);
                }

                // Collects all item children of this document before the entry is marked done.
                int res = getResults(itemvaults, true);
                logger.debug("Doc items syncing ended with status {}", StatusCode.toString(res));
                req.addProgress(1);
                updateProgress(1, req.getProgress(), req.getTotal());
                // Same first-non-zero rule as in doSyncFolder, applied across inbox entries.
                retval = retval == 0 ? res : retval;
            } else if (access.hasResourceType(ResourceType.FOLDER) && access.getFolder() != null) {
                // we don't sync my folder.
                if (StringUtil.equal(access.getFolder().getOwnerId(), getManager().getUserCredential().getUserId())) {
                    // Folders owned by the current user, matched by user ID, are skipped.
                    continue;
                }

                // Okay now just need the owner information.
                if (access.getFolder().getOwnerInfo() == null) {
                    logger.warn("Owner info unavailable for owner ID = {}",
                            access.getFolder().getOwnerId());
                    // Without owner info there is no username to build the folder request from, so
                    // the entry is skipped with a warning.
                    continue;
                }
                // The child folder request takes the owner's username and the folder path and
                // passes on the same certificate list.
                SyncFolderRequest r2 = new SyncFolderRequest();
                r2.setPublicCerts(req.getPublicCerts());
                r2.setOwner(access.getFolder().getOwnerInfo().getUsername());
                r2.setPath(access.getFolder().getPath());

                SubEndpointProxy f1 = new SubEndpointProxy(getManager());
                // On completion the listener adds one unit of progress and, when the result is a
                // SyncFolderResult, adds the folder's success and failure counts to this inbox
                // result.
                f1.addCompletionListener(new CompletionListener() {

                    @Override
                    public void onCompletion(CompletionEvent event) {
                        // completing one folder.
                        req.addProgress(1);
                        updateProgress(1, req.getProgress(), req.getTotal());
                        if (event.getResult() instanceof SyncFolderResult) {
                            SyncFolderResult result = (SyncFolderResult) event.getResult();
                            r.successCount += result.successCount;
                            r.failureCount += result.failureCount;
                        }
                    }
                });
                f1.syncFolder(r2);
                // The status is read from the child's result right after syncFolder hands off its
                // worker.
                int cret = getStatus(f1.getResult());
                logger.debug("Folder syncing ended with status {}", StatusCode.toString(cret));
                // Status 110001 from a folder ends the whole inbox sync with that status, and the
                // remaining entries are not processed.
                if (cret == 110001) {
                    // stop processing the rest!
                    r.setStatus(cret);
                    return r;
                }
                // Any other folder status joins the first-non-zero rule with the document entries.
                retval = retval == 0 ? cret : retval;
            }
        }

        // Status is 0 only if every handled document and folder returned 0.
        r.setStatus(retval);
        return r;
    }

    /**
     * Sync document request.
     *
     * @param req the req
     */
    public void syncDocument(SyncDocumentRequest req) {
        // Same dispatch pattern, routed to doSyncDocument.
        ProxyWorker<SyncDocumentRequest, SyncDocumentResult> worker = new ProxyWorker<SyncDocumentRequest, SyncDocumentResult>(
                this, req) {
            @Override
            public SyncDocumentResult doWork(SyncDocumentRequest req) {
                return doSyncDocument(req);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Starts one child item sync for every version entry in every set of the document entry's
     * details map. No listeners are added and no progress is reported, so the result carries only
     * the status.
     */
    private SyncDocumentResult doSyncDocument(SyncDocumentRequest req) {
        SyncDocumentResult r = new SyncDocumentResult();
        if (req == null || !req.isValid()) {
            // report error
            logger.warn("Sync document request is null/invalid.");
            r.setStatus(100002);
            return r;
        }

        // The map's keys are ignored, and only the entry IDs inside each value set are used.
        Iterator<Set<DocumentVersionEntry>> iterator = req.getDocumentEntry().getDetails().values().iterator();
        List<SubEndpointProxy> itemvaults = new LinkedList<>();
        while (iterator.hasNext()) {
            Set<DocumentVersionEntry> items = iterator.next();

            for (DocumentVersionEntry e : items) {
                SyncDocumentItemRequest itemreq = new SyncDocumentItemRequest();
                itemreq.setPublicCerts(req.getPublicCerts());
                itemreq.setItemId(e.getId());
                SubEndpointProxy itemvault = new SubEndpointProxy(getManager());
                itemvaults.add(itemvault);
                itemvault.syncDocumentItem(itemreq);
            }
        }

        // One getResults call covers the children of all version sets together.
        int res = getResults(itemvaults, true);
        if (res != 0) {
            logger.warn("Document syncing completed with error {}", StatusCode.toString(res));
        }
        r.setStatus(res);
        return r;
    }

    /**
     * Sync document item request.
     *
     * @param req the req
     */
    public void syncDocumentItem(SyncDocumentItemRequest req) {
        // Same dispatch pattern, routed to doSyncDocumentItem, which does the license work for one
        // item.
        ProxyWorker<SyncDocumentItemRequest, SyncDocumentItemResult> worker = new ProxyWorker<SyncDocumentItemRequest, SyncDocumentItemResult>(
                this, req) {
            @Override
            public SyncDocumentItemResult doWork(SyncDocumentItemRequest req) {
                return doSyncDocumentItem(req);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Lists the item's existing licenses for the requested certificate IDs and works out which
     * certificates have none. It then downloads the user's own license for the item and unlocks it
     * with the user's private certificate and passphrase. The unlocked payload is locked again
     * once for each missing certificate, and each new license is uploaded.
     */
    private SyncDocumentItemResult doSyncDocumentItem(SyncDocumentItemRequest req) {
        SyncDocumentItemResult r = new SyncDocumentItemResult();
        if (req == null || !req.isValid()) {
            // report error
            logger.warn("Sync document item request is null/invalid.");
            r.setStatus(100002);
            return r;
        }

        logger.trace("Syncing document item {}", req.getItemId());
        // Both clients are fetched before the try, so a failure here is not turned into status
        // 100007.
        CertificateClient cc = getManager().getCertificateClient();
        LicenseClient client = getManager().getClient(LicenseClient.class);
        CryptoEngine engine = CryptoEngine.getInstance();
        try {
            List<String> certIds = new LinkedList<>();
            for (Certificate c : req.getPublicCerts()) {
                certIds.add(c.getId());
            }
            LicenseCriteria c = new LicenseCriteria();
            c.setItemId(req.getItemId());
            // The certificate filter is sent as a JSON array of IDs, and infoOnly asks for license
            // info entries.
            c.setCertId(JsonUtil.toJsonString(certIds));
            c.setInfoOnly(true);
            r.setClient(client);
            List<LicenseInfo> infos = client.list(c);
            if (infos == null) {
                // report service error
                logger.warn("Failed to list certificates. Status={}", client.getLastStatusMessage());
                // A failed listing returns r without setting a status in this method.
                return r;
            }

            // collect the certs that have no license yet.
            List<String> missing = new LinkedList<String>();
            // Scans all returned licenses for each certificate ID. Example: IDs [A, B, C] and
            // licenses for A and C give missing = [B].
            for (String certId : certIds) {
                boolean found = false;
                for (LicenseInfo cinfo : infos) {
                    if (certId.equals(cinfo.getUserCertificateId())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    missing.add(certId);
                }
            }

            // When every certificate already has a license, nothing is downloaded and the status
            // is 0.
            if (missing.isEmpty()) {
                logger.debug("All licenses have been created before.");
                r.setStatus(0);
                return r;
            }

            logger.trace("Proceed with {} missing certs.", missing.size());
            // The selector returns a certificate whose ID is missing, or null for any other.
            List<Certificate> needForLicense = ListUtil
                    .select(req.getPublicCerts(), new Selector<Certificate, Certificate>() {
                        @Override
                        public Certificate select(Certificate input) {
                            if (input != null && missing.contains(input.getId())) {
                                return input;
                            }
                            return null;
                        }
                    });

            // sanity check!
            if (needForLicense.size() != missing.size()) {
                // If the selected certificates do not match the missing IDs in number, the method
                // stops with status 100007 and does no license work.
                logger.warn("Something is very wrong. FIX IT");
                r.setStatus(100007);
                return r;
            }

            DownloadDocumentLicenseRequest docreq = new DownloadDocumentLicenseRequest();
            // The download request names only the item. Which license comes back is decided by
            // DocumentLicenseProxy with this manager's credential.
            docreq.getDocument().setItemId(req.getItemId());
            DocumentLicenseProxy proxy = new DocumentLicenseProxy(getManager());
            // directly call inface without using proxy infra.
            DownloadDocumentLicenseResult licenseResult = proxy.doDownloadDocumentLicense(docreq);
            // The download result is used at once, with its status and, on failure, its request ID
            // copied into this result.
            int ret = getStatus(licenseResult);
            if (ret != 0) {
                logger.warn("Failed to obtain license for doc item {}. Status={}", req.getItemId(),
                        StatusCode.toString(ret));
                r.setRequestId(getRequestId(licenseResult));
                r.setStatus(ret);
                return r;
            } else {
                // we can crack this open and create new licenses.
                License lic = licenseResult.getLicense();
                CoreUserCredential cred = getManager().getUserCredential();
                Certificate privateCert = cred.getUserCertificate();
                Certificate publicCert = null;
                // If the user's certificate ID is the license creator, the user's own certificate
                // serves as the creator certificate. Otherwise the creator's public certificate is
                // fetched by ID.
                if (cred.getCertId().equals(lic.getCreator())) {
                    publicCert = privateCert;
                } else {
                    // we could save this from before.
                    publicCert = cc.getPublicCertById(lic.getCreator());
                    if (publicCert == null) {
                        logger.warn("Unable to get public key of the creator. Will not validate signature.");
                    }
                }
                // The same LicenseCommand is first set up to unlock and is later set up again to
                // lock for each missing certificate.
                LicenseCommand lc = new LicenseCommand(SecurityAction.UNLOCK);
                lc.prepareToUnlock(lic, privateCert, publicCert, cred.getPassphrase());
                // always allow unsigned licenses
                lc.setAllowUnsigned(true);
                DataObject unlocked = engine.doCrypto(lc);
                if (unlocked == null || unlocked.getData() == null) {
                    logger.warn("Failed to unlock license.");
                    // Status 1012 is used both when unlocking fails and when the payload does not
                    // parse as a certificate.
                    r.setStatus(1012);
                    return r;
                }
                // just crack it out and see what we have.
                byte[] data = unlocked.getData();
                // The payload must parse as a Certificate, but testCert is only checked for null;
                // the raw bytes in data are what get locked again.
                Certificate testCert = (Certificate) JsonUtil.forJsonString(data, Certificate.class);
                if (testCert == null) {
                    logger.warn("Unlocked data is not a valid certificate.");
                    r.setStatus(1012);
                    return r;
                }

                // See if I can create licenses for those public certs.
                for (Certificate pubCert : needForLicense) {
                    // Each new license is a DOCUMENT license for this item, issued to pubCert,
                    // made with the user's own certificate and passphrase, dated now, with full
                    // access rights and the same unlocked payload.
                    lc.prepareToLock(License.LicenseType.DOCUMENT, req.getItemId(), pubCert,
                            getManager().getUserCredential().getUserCertificate(),
                            getManager().getUserCredential().getPassphrase(), new Date(), null,
                            AccessRights.full(), data);
                    // I got the nuclear license now!!!
                    License newLic = (License) engine.doCrypto(lc);
                    // A null license stops the loop with status 1013, and licenses uploaded
                    // earlier in the loop stay uploaded.
                    if (newLic == null) {
                        logger.warn("Cannot create license.");
                        r.setStatus(1013);
                        return r;
                    }
                    // A non-zero upload status returns at once, so the remaining certificates get
                    // no license in this run.
                    ret = client.upload(newLic);
                    if (ret != 0) {
                        logger.warn("Failed to upload cert.");
                        return r;
                    }
                }
                // everything is fine, I can already see the sunlight!
                return r;
            }
        } catch (Exception e) {
            // report exception.
            logger.warn("Failed to sync document item.", e);
            // Any exception in the license work is reported as status 100007, the same code as the
            // count check above.
            r.setStatus(100007);
            return r;
        }
    }
}
