/*
 * Creates and fetches document licenses by running requests through the proxy manager's workers
 * and its web-service clients. For an upload, doUploadLicense makes sure it has the item
 * certificates, works out the target public certificates when the request gives none, and passes
 * only the uncovered ones to LicenseProxy.putLicense. For a download, doDownloadDocumentLicense
 * resolves the item ID, reads the license from the shared Cache or the server, and attaches the
 * creator's certificate. Licenses and public certificates found on the server are written to the
 * process-wide Cache.getInstance(), so later calls can skip the server. The private helpers report
 * failure by returning null or a nonzero status, after setting the failing client on the result.
 */
package com.belvivik.vaultproxy.ws.proxy.internal;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.License;
import com.belvivik.common.security.LicenseCommand;
import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.Selector;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.CertificateCriteria;
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.common.ws.criteria.DocumentItemCriteria;
import com.belvivik.common.ws.criteria.LicenseCriteria;
import com.belvivik.common.ws.criteria.UserCriteria;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.client.common.UserClient;
import com.belvivik.coreproxy.ws.client.util.QueryUtil;
import com.belvivik.coreproxy.ws.data.UserCertificateInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultcommon.data.Document;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentClient;
import com.belvivik.vaultproxy.ws.client.dlp.DocumentItemClient;
import com.belvivik.vaultproxy.ws.client.dlp.LicenseClient;
import com.belvivik.vaultproxy.ws.client.dlp.RightsClient;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.LicenseInfo;
import com.belvivik.vaultproxy.ws.proxy.Cache;
import com.belvivik.vaultproxy.ws.proxy.CacheKeyFactory;
import com.belvivik.vaultproxy.ws.proxy.LicenseProxy;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.DownloadDocumentLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.internal.parameter.UploadDocumentLicenseResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.PutLicenseRequest;
import com.belvivik.vaultproxy.ws.proxy.util.KryptosUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class manages creating and downloading document licenses. This is an internal proxy.
 */
public class DocumentLicenseProxy extends CoreServiceProxy {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(DocumentLicenseProxy.class);

    public DocumentLicenseProxy(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Dispatches a worker that creates the license.
     */
    public void uploadLicense(final UploadDocumentLicenseRequest request) {
        // The anonymous worker only forwards to doUploadLicense, so the manager runs the same
        // logic that callers can also invoke directly and synchronously.
        ProxyWorker<UploadDocumentLicenseRequest, UploadDocumentLicenseResult> worker = new ProxyWorker<UploadDocumentLicenseRequest, UploadDocumentLicenseResult>(
                this, request) {

            @Override
            public UploadDocumentLicenseResult doWork(UploadDocumentLicenseRequest request) {
                return doUploadLicense(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * Each failure path returns at once with a status on the result, so later steps can rely on a
     * valid request, a user certificate and a non-empty item certificate map. Status 0 covers both
     * a created license and the case where nothing was needed.
     */
    public UploadDocumentLicenseResult doUploadLicense(UploadDocumentLicenseRequest request) {
        UploadDocumentLicenseResult result = new UploadDocumentLicenseResult();
        if (request == null || !request.isValid()) {
            logger.warn("Upload document license request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        // The user certificate is checked before any server work because getDocumentItemCerts
        // decrypts licenses with it.
        if (getManager().getUserCredential().getUserCertificate() == null) {
            logger.warn("Unable to locate user certificate.");
            result.setStatus(100013);
            return result;
        }

        // if the item_cert wasn't set in request, get it from server
        if (request.getItemCertificates().isEmpty()) {
            // The helper fills the request's own item certificate map in place; a nonzero status
            // from listing items or licenses is passed back unchanged.
            int status = getDocumentItemCerts(request.getDocumentId(), request.getItemCertificates());
            if (status != 0) {
                result.setStatus(status);
                return result;
            }
        }

        // This second check is needed because getDocumentItemCerts returns 0 when the document has
        // no items, no licenses, or only licenses that failed to decrypt, leaving the map empty.
        if (request.getItemCertificates().isEmpty()) {
            logger.warn("No document certs found for document. Stop.");
            result.setStatus(4017);
            return result;
        }

        // Certificates supplied in the request are used as given, without the check for existing
        // licenses that the computed list goes through.
        List<Certificate> targetCerts = request.getPublicCertificates();
        // if the target certs are not set in the request
        if (targetCerts == null || targetCerts.isEmpty()) {
            // find out users that have access to the document
            Set<String> users = getTargetUsers(request.getDocumentId(), result);
            if (users == null) {
                return result;
            }

            // add the current user into the list
            users.add(getManager().getUserCredential().getUsername());

            // find out certs for those users
            targetCerts = getPublicCerts(users, result);
            if (targetCerts == null) {
                return result;
            }

            // find out target certs that don't have licenses yet
            targetCerts = getRequiredCerts(targetCerts, request.getItemCertificates().keySet(),
                    result);
            if (targetCerts == null) {
                return result;
            }
        }

        // An empty list here means either the request supplied none or every target already holds
        // a license.
        if (targetCerts.isEmpty()) {
            // nothing to do - everyone already has a license
            result.setStatus(0);
            return result;
        }

        PutLicenseRequest putLicenseRequest = new PutLicenseRequest();
        putLicenseRequest.setItemCertificates(request.getItemCertificates());
        putLicenseRequest.setPublicCertificates(targetCerts);

        // putLicense runs on this thread, so its result can be read right after the call.
        LicenseProxy licenseProxy = new LicenseProxy(getManager());
        licenseProxy.putLicense(putLicenseRequest);

        // The status comes from the inner proxy's result and is copied onto this result, so a
        // failure to create the license appears as this call's status.
        int status = getStatus(licenseProxy.getResult());
        logger.debug(" >>> license worker completed.");
        if (status != 0) {
            logger.warn("Failed to create license. Status={}", StatusCode.toString(status));
        }
        result.setStatus(status);
        return result;
    }

    /**
     * Dispatches a worker that downloads the license.
     */
    public void downloadDocumentLicense(final DownloadDocumentLicenseRequest request) {
        // Same pattern as uploadLicense: the worker forwards to doDownloadDocumentLicense.
        ProxyWorker<DownloadDocumentLicenseRequest, DownloadDocumentLicenseResult> worker = new ProxyWorker<DownloadDocumentLicenseRequest, DownloadDocumentLicenseResult>(
                this, request) {

            @Override
            public DownloadDocumentLicenseResult doWork(DownloadDocumentLicenseRequest request) {
                return doDownloadDocumentLicense(request);
            }
        };
        getManager().dispatch(worker);
    }

    /**
     * The license is found in three stages: resolve the item ID, then look in the cache or on the
     * server, then fetch the creator certificate. Only a missing license sets a failure status; a
     * creator-certificate failure is logged and the license is still returned.
     */
    public DownloadDocumentLicenseResult doDownloadDocumentLicense(DownloadDocumentLicenseRequest request) {
        DownloadDocumentLicenseResult result = new DownloadDocumentLicenseResult();
        if (request == null || !request.isValid()) {
            logger.warn("Download document request is null or invalid.");
            result.setStatus(100002);
            return result;
        }

        // The caller's certificate ID keys both the cache lookup and the server query, so the
        // license returned is the one issued to this certificate.
        String certId = getManager().getUserCredential().getCertId();
        String docItemId = request.getDocument().getItemId();
        // Without an item ID the document is listed by owner and path with all items, and the
        // matching item is chosen from that list.
        if (StringUtil.isNullOrEmpty(docItemId)) {
            logger.info("Document item ID was not set. Try getting from server.");
            DocumentClient client = getManager().getClient(DocumentClient.class);
            result.setClient(client);

            DocumentCriteria criteria = new DocumentCriteria();
            criteria.setOwner(request.getDocument().getOwner());
            criteria.setPath(request.getDocument().getPath());
            criteria.setIncludeAllItems(true);
            List<DocumentInfo> results = client.list(criteria);
            // A null list means the call failed; the result goes back without a status, and the
            // document client it carries is the one that failed.
            if (results == null) {
                logger.warn("Listing document failed. Status={}", client.getLastStatusMessage());
                return result;
            }
            DocumentInfo info = ListUtil.firstOf(results);
            if (info == null || CollectionUtil.isNullOrEmpty(info.getItems())) {
                logger.warn("Document/item doesn't exist.");
                result.setStatus(3019);
                return result;
            }

            // find right item from version
            final Document doc = request.getDocument();
            // An item matches only if its version, type and extension all equal the requested
            // document's. The first match wins, so duplicate items resolve to whichever the server
            // lists first.
            DocumentItemInfo dii = ListUtil.findFirst(info.getItems(),
                    new Predicate<DocumentItemInfo>() {
                @Override
                public boolean of(DocumentItemInfo t) {
                    return t != null && t.getVersion() == doc.getVersion() &&
                            t.hasType(doc.getDocumentType()) &&
                            StringUtil.equal(t.getExtension(), doc.getExtension());
                }
            });
            if (dii == null) {
                logger.warn("Item doesn't exist in document.");
                result.setStatus(3019);
                return result;
            }
            docItemId = dii.getId();
        }

        License license = null;

        // see if the license is already in cache
        String key = CacheKeyFactory.getLicenseKey(docItemId, certId);
        CoreUserCredential creds = getManager().getUserCredential();
        // The cache is consulted only when the caller owns the document (by user ID or username)
        // or when Cache.isWithinHours reports the key within 8 hours. For example, a non-owner
        // whose entry fails that check always goes to the server.
        if (creds.getUserId().equals(request.getDocument().getOwner()) ||
                creds.getUsername().equals(request.getDocument().getOwner()) ||
                Cache.getInstance().isWithinHours(key, 8)) {

            license = Cache.getInstance().get(key, License.class);
            // A refresh request skips the cached license even when one exists, so the server is
            // queried and the cache entry may be overwritten.
            if (!request.isRefresh() && license != null) {
                result.setStatus(0);
                result.setLicense(license);
            }
        }

        // The license is still null here for a refresh, a cache miss, or a caller who did not
        // qualify for the cache.
        if (result.getLicense() == null) {
            // get the license and save to cache
            LicenseCriteria criteria = new LicenseCriteria();
            criteria.setCertId(certId);
            criteria.setItemId(docItemId);
            criteria.setInfoOnly(false);

            LicenseClient client = getManager().getClient(LicenseClient.class);
            result.setClient(client);
            // Only the first returned license is used; infoOnly is false so the license body
            // itself is included.
            List<LicenseInfo> results = client.list(criteria);
            if (results == null) {
                logger.warn("Failed to get license. Status={}", client.getLastStatusMessage());
                return result;
            }

            if (results.size() > 0) {
                license = results.get(0).getLicense();
            }

            if (license == null) {
                logger.warn("License not found for document item {}", docItemId);
                result.setStatus(4017);
                return result;
            } else {
                // Only licenses granting download or read rights are cached; others are returned
                // to the caller but fetched again next time.
                if (license.getAccessRights().isDownloadable() ||
                        license.getAccessRights().isReadable()) {
                    if (Cache.getInstance().put(key, license)) {
                        logger.info("License saved to cache for doc item {}", docItemId);
                    } else {
                        logger.warn("Failed to save license.");
                    }
                }
            }

            result.setLicense(license);
        }

        // A license with no creator skips this step and is returned with no creator certificate.
        if (result.getLicense() != null &&
                !StringUtil.isNullOrEmpty(result.getLicense().getCreator())) {
            // get creator cert
            CertificateClient certClient = getManager().getCertificateClient();
            result.setClient(certClient);
            // A null certificate here only logs a warning; the status already set stays, so the
            // caller still gets the license.
            Certificate creatorCert = certClient.getPublicCertById(license.getCreator());
            if (creatorCert == null) {
                logger.warn("Failed to get creator certificate. Status={}",
                        certClient.getLastStatusMessage());
            } else {
                result.setCreatorCert(creatorCert);
            }
        }

        return result;
    }

    /**
     * Find out users who have access to the document and return their IDs
     */
    private Set<String> getTargetUsers(String documentId, ServiceProxyResult result) {
        // A null return tells doUploadLicense to stop; here the result has no client set, unlike
        // the failure below.
        if (StringUtil.isNullOrEmpty(documentId) || result == null) {
            logger.error("Invalid parameters. FIXIT.");
            return null;
        }

        RightsClient client = getManager().getClient(RightsClient.class);
        result.setClient(client);
        // listTargets fills these raw maps, and only their keys (user IDs and circle IDs) are read
        // below.
        Map users = new HashMap<>();
        Map circles = new HashMap<>();
        if (!client.listTargets("DOCUMENT", documentId, users, circles)) {
            logger.warn("Failed to list resource target. status={}", client.getLastStatusMessage());
            return null;
        }

        Set<String> targetIds = new HashSet<String>();
        // The keys are copied into a new HashSet so the caller gets a mutable set it can add its
        // own user to.
        for (String userId : (Set<String>) users.keySet()) {
            targetIds.add(userId);
        }

        Set<String> circleIds = new HashSet<String>();
        for (String circleId : (Set<String>) circles.keySet()) {
            circleIds.add(circleId);
        }

        // Circle members are expanded into user IDs only when the manager is not on Kryptos cloud;
        // otherwise circle IDs are left out of the set.
        if (!KryptosUtil.isKryptosCloud(getManager()) && circleIds.size() > 0) {
            // not Kryptos cloud so need to go find users in circles and add to targetIds
            UserClient userClient = getManager().getUserClient();
            result.setClient(userClient);

            UserCriteria criteria = new UserCriteria();
            // All circle IDs go in one query as a JSON list, and sub-circles are included so that
            // nested members also get licenses.
            criteria.setCircleId(JsonUtil.toJsonString(circleIds));
            criteria.setIncludeSubCircles(true); // if a circle has sub/nested circles
            // QueryUtil.listAll gathers every matching user; a null list aborts the whole upload
            // rather than giving a partial target set.
            List<UserInfo> targetUsers = QueryUtil.listAll(userClient, criteria);
            if (targetUsers == null) {
                logger.warn("Failed to list all users in circles {}", criteria.getCircleId());
                return null;
            }

            for (UserInfo info : targetUsers) {
                targetIds.add(info.getId());
            }
        }

        logger.trace("Users who have access to {}: {}", documentId, JsonUtil.toJsonString(targetIds));
        return targetIds;
    }

    /**
     * For given users, first check cache then find the public certs for those
     * without certs. Cache the certs found from server.
     */
    private List<Certificate> getPublicCerts(Set<String> users, ServiceProxyResult result) {
        // The certificate ID list is built in two passes: IDs from the server, then bodies from
        // the cache first and the server only for the misses.
        if (users == null || result == null) {
            logger.error("Users/result cannot be null.");
            return null;
        }

        List<Certificate> targetCerts = new LinkedList<Certificate>();
        // An empty user set yields an empty list, not null, so the upload ends with status 0.
        if (users.isEmpty()) {
            logger.debug("No users?");
            return targetCerts;
        }

        CertificateClient client = getManager().getCertificateClient();
        result.setClient(client);
        CertificateCriteria certCriteria = new CertificateCriteria();
        // Only certificate IDs are requested at first, so cached certificates are never downloaded
        // again.
        certCriteria.setUser(JsonUtil.toJsonString(users));
        certCriteria.setIdOnly(true);
        // A null ID list is a failure; the client set on result shows which call failed.
        List<String> certIds = client.listId(certCriteria);
        if (certIds == null) {
            return null;
        }

        List<String> tempCertIds = new LinkedList<String>();
        // For example, three IDs with two in the cache give two certificates now and one ID left
        // for the server.
        for (String id : certIds) {
            // look in the cache for this certId
            String key = CacheKeyFactory.getPublicCertKey(id);
            Certificate cert = Cache.getInstance().get(key, Certificate.class);
            if (cert != null) {
                // found it.  Add to the list of targets.
                targetCerts.add(cert);
            } else {
                tempCertIds.add(id);
            }
        }

        if (tempCertIds.size() > 0) {
            // retrieve the public certificates
            CertificateCriteria criteria = new CertificateCriteria();
            criteria.setId(JsonUtil.toJsonString(tempCertIds));
            criteria.setPublicKeyOnly(true);
            List<UserCertificateInfo> certInfos = client.list(criteria);
            // An empty reply counts as a failure here, even though some certificates may already
            // have come from the cache.
            if (certInfos == null || certInfos.size() == 0) {
                logger.warn("Failed to obtain public certs. Status={}",
                        client.getLastStatusMessage());
                return null;
            }

            for (UserCertificateInfo userCertInfo : certInfos) {
                Certificate cert = JsonUtil.forJsonString(userCertInfo.getPublicKey(),
                        Certificate.class);
                // A public key that does not parse is skipped, so that user gets no license but
                // the rest continue.
                if (cert == null) {
                    logger.warn("Invalid public cert: {}", userCertInfo.getPublicKey());
                    continue;
                }

                targetCerts.add(cert);

                // cache this cert
                String key = CacheKeyFactory.getPublicCertKey(userCertInfo.getId());
                Cache.getInstance().put(key, cert);
            }
        }

        return targetCerts;
    }

    /**
     * Find which public certs don't have licenses for the items yet.
     */
    private List<Certificate> getRequiredCerts(List<Certificate> targetCerts,
            final Collection<String> itemIds, ServiceProxyResult result) {
        // A null return is a failure; an empty list means nothing needs a license.
        if (targetCerts == null || itemIds == null || result == null) {
            logger.error("Certs/itemId and service result cannot be null");
            return null;
        }

        if (targetCerts.isEmpty()) {
            logger.debug("No certs?");
            return new LinkedList<>();
        }

        // The target IDs are collected so one query can check every item against every
        // certificate.
        List<String> targetCertIds = ListUtil.select(targetCerts, new Selector<Certificate, String>() {
            @Override
            public String select(Certificate cert) {
                return cert.getId();
            }
        });

        LicenseClient client = getManager().getClient(LicenseClient.class);
        result.setClient(client);
        LicenseCriteria licenseCriteria = new LicenseCriteria();
        licenseCriteria.setItemId(JsonUtil.toJsonString(itemIds));
        licenseCriteria.setCertId(JsonUtil.toJsonString(targetCertIds));
        licenseCriteria.setInfoOnly(true);
        // infoOnly is true because only which certificates hold licenses matters, not the license
        // bodies.
        List<LicenseInfo> licenseInfos = client.list(licenseCriteria);
        if (licenseInfos == null) {
            logger.warn("Failed to list certificate. Status={}", client.getLastStatusMessage());
            return null;
        }

        // A certificate counts as covered if it holds a license for any one of the items. For
        // example, with targets A, B and C and a license for B on a single item, only A and C are
        // kept.
        final List<String> existingCertIds = ListUtil.select(licenseInfos,
                new Selector<LicenseInfo, String>() {
                    @Override
                    public String select(LicenseInfo t) {
                        return t.getUserCertificateId();
                    }
                });

        // cert IDs of targets that don't have license yet
        final List<String> requiredCertIds = ListUtil.findAll(targetCertIds, new Predicate<String>() {
            @Override
            public boolean of(String t) {
                return !existingCertIds.contains(t);
            }
        });

        // get actual certs with those IDs
        List<Certificate> requiredCerts = ListUtil.findAll(targetCerts,
                new Predicate<Certificate>() {
                    @Override
                    public boolean of(Certificate t) {
                        return requiredCertIds.contains(t.getId());
                    }
                });
        // The list keeps the order of targetCerts, and each certificate is checked against
        // requiredCertIds by ID.
        return requiredCerts;
    }

    /**
     * Load the licenses of the document's items from cache or server, caching
     * those found on the server, and decrypt them into the item cert mapping.
     * Returns a status code.
     */
    private int getDocumentItemCerts(String documentId, Map<String, Certificate> itemCerts) {
        // The map passed in is filled as a side effect; the return value is only a status, and 0
        // does not mean any entry was added.
        if (StringUtil.isNullOrEmpty(documentId) || itemCerts == null) {
            logger.warn("Document id and item certs cannot be null.");
            return 100007;
        }

        DocumentItemClient itemClient = getManager().getClient(DocumentItemClient.class);
        DocumentItemCriteria itemCriteria = new DocumentItemCriteria();
        itemCriteria.setDocumentId(documentId);
        itemCriteria.setStatus("NORMAL");
        // Only items in NORMAL status are listed; QueryUtil.listAll gathers all of them, and the
        // client's last status is what marks a failure.
        List<DocumentItemInfo> itemInfos = QueryUtil.listAll(itemClient, itemCriteria);
        if (itemClient.getLastStatus() != 0) {
            logger.warn("Failed to list items. Status={}", itemClient.getLastStatusMessage());
            return itemClient.getLastStatus();
        } else if (itemInfos.size() == 0) {
            logger.info("No uploaded items for document {}", documentId);
            return 0;
        }

        // The item IDs drive the cache lookup, so each item is looked up under the caller's own
        // certificate.
        List<String> itemIds = ListUtil.select(itemInfos, new Selector.IdExtractor<DocumentItemInfo>());
        String certId = getManager().getUserCredential().getCertId();
        List<String> objectsToFind = new LinkedList<String>();
        Map<String, Object> objects = new HashMap<String, Object>();

        // first check if licenses are in the cache
        for (String itemId : itemIds) {
            // Cache hits go straight into objects; misses are collected so the server is queried
            // once for all of them.
            String key = CacheKeyFactory.getLicenseKey(itemId, certId);
            License license = Cache.getInstance().get(key, License.class);
            if (license == null) {
                objectsToFind.add(itemId);
            }
            else {
                objects.put(itemId, license);
            }
        }

        if (objectsToFind.size() > 0) {
            LicenseClient licenseClient = getManager().getClient(LicenseClient.class);
            LicenseCriteria criteria = new LicenseCriteria();
            criteria.setItemId(JsonUtil.toJsonString(objectsToFind));
            criteria.setCertId(getManager().getUserCredential().getCertId());
            criteria.setInfoOnly(false);

            // One query covers all missing items for the caller's certificate, with full license
            // bodies.
            List<LicenseInfo> licenseInfos = QueryUtil.listAll(licenseClient, criteria);
            if (licenseClient.getLastStatus() != 0) {
                logger.warn("Failed to list licenses. Status={}", licenseClient.getLastStatusMessage());
                return licenseClient.getLastStatus();
            } else if (licenseInfos.size() == 0) {
                logger.info("No license found on server for items {}.", criteria.getItemId());
            }
            else {
                for (LicenseInfo licenseInfo : licenseInfos) {
                    if (licenseInfo.getLicense() != null) {
                        objects.put(licenseInfo.getItemId(), licenseInfo.getLicense());

                        // save this object to cache
                        String key = CacheKeyFactory.getLicenseKey(licenseInfo.getItemId(),
                                licenseInfo.getUserCertificateId());
                        // This key uses the certificate ID from the license record itself.
                        Cache.getInstance().put(key, licenseInfo.getLicense());
                    }
                }
            }
        }

        // Returning 0 with nothing added leaves doUploadLicense to report the missing item
        // certificates.
        if (objects.size() == 0) {
            // no licenses found
            logger.info("No license found for document.");
            return 0;
        }

        // decrypt each license in objects (where key=item ID) to get the item cert
        for (String id : objects.keySet()) {
            // Each value is a License, placed there by either the cache loop or the server loop.
            License license = (License) objects.get(id);
            Certificate docCert = null;

            try {
                // decrypt license
                LicenseCommand command = new LicenseCommand();
                // The license is unlocked with the caller's certificate and passphrase, with null
                // for the third argument; the decrypted payload is parsed as JSON into the item
                // certificate.
                command.prepareToUnlock(license, getManager().getUserCredential().getUserCertificate(),
                        null, getManager().getUserCredential().getPassphrase());
                // Unsigned licenses are accepted, so a license without a signature still yields
                // its certificate.
                command.setAllowUnsigned(true);
                DataObject data = CryptoEngine.getInstance().doCrypto(command);
                if (data != null && data.getData() != null) {
                    docCert = JsonUtil.forJsonString(data.getData(), Certificate.class);
                }
            }
            catch (Exception e) {
                logger.warn("Failed to decrypt license.", e);
            }

            // A license that fails to decrypt or parse is skipped, not fatal, so the map can end
            // up with fewer entries than there are licenses.
            if (docCert == null) {
                logger.warn("Failed to obtain document license {}.", license.getId());
                continue;
            }

            itemCerts.put(id, docCert);
        }

        // Success is reported even when some licenses were skipped; callers can only judge the
        // outcome from the map.
        return 0;
    }
}
