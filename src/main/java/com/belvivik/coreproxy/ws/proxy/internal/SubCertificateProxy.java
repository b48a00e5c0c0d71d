/*
 * Fetches public certificates for one user, for every active user of a circle and its sub-circles,
 * or both, gathering them into one GetCertificateResult. Requests enter through getCertificates,
 * which hands a ProxyWorker to the manager; the worker calls doGetCertificate, which runs the user
 * lookup and then the circle lookup. Both lookups list matching certificate IDs, take those
 * already in CoreCache under the per-certificate key, fetch the rest in one list call and cache
 * each one. The user lookup also stores the user's whole list under a per-user key, read back only
 * while it is under eight hours old.
 */
package com.belvivik.coreproxy.ws.proxy.internal;

import com.belvivik.common.enumeration.UserStatus;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Selector;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.CertificateCriteria;
import com.belvivik.common.ws.criteria.UserCriteria;
import com.belvivik.coreproxy.ws.client.common.CertificateClient;
import com.belvivik.coreproxy.ws.client.common.UserClient;
import com.belvivik.coreproxy.ws.client.util.QueryUtil;
import com.belvivik.coreproxy.ws.data.UserCertificateInfo;
import com.belvivik.coreproxy.ws.proxy.CoreCache;
import com.belvivik.coreproxy.ws.proxy.CoreCacheKeyFactory;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyWorker;
import com.belvivik.coreproxy.ws.proxy.internal.parameter.GetCertificateRequest;
import com.belvivik.coreproxy.ws.proxy.internal.parameter.GetCertificateResult;
import com.belvivik.coreproxy.ws.proxy.util.CertificateUtil;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubCertificateProxy extends CoreServiceProxy {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(SubCertificateProxy.class);
    
    // Default statuses requested when the request specifies none
    private String allowedStatus = "[\"NEW\",\"SIGNED\"]";
    
    public SubCertificateProxy(CoreServiceProxyManager manager) {
        super(manager);
    }
    
    /**
     * Wraps doGetCertificate in a ProxyWorker and passes it to the manager's dispatch, so this
     * method returns nothing itself.
     */
    public void getCertificates(final GetCertificateRequest request) {
        ProxyWorker<GetCertificateRequest, GetCertificateResult> work = 
                new ProxyWorker<GetCertificateRequest, GetCertificateResult>(this, request) {
            @Override
            public GetCertificateResult doWork(GetCertificateRequest req) {
                return doGetCertificate(req);
            }
        };
        
        manager.dispatch(work);
    }
    
    /**
     * Both branches are optional: a valid request with neither a user nor a circle id reaches the
     * end and gets status 0 with no certificates. A failing branch returns at once with whatever
     * status it left, so the circle branch is skipped when the user branch fails.
     */
    public GetCertificateResult doGetCertificate(GetCertificateRequest request) {
        GetCertificateResult result = new GetCertificateResult();
        
        // Rejects with status 100002 before any client or cache is touched.
        if (request == null || !request.isValid()) {
            logger.warn("Get user certificate request is null or invalid.");
            result.setStatus(100002);
            return result;
        }
        
        if (!StringUtil.isNullOrEmpty(request.getUser())) {
            // Get public certificates for user
            if (!getUserCertificate(request, result)) {
                return result;
            }
        }
        
        // Runs after the user branch on purpose, because that branch caches
        // result.getCertificates() as the user's complete set; circle certificates added earlier
        // would be stored under the user key.
        if (!StringUtil.isNullOrEmpty(request.getCircleId())) {
            // Get public certificates of the circle
            if (!getCircleCertificate(request, result)) {
                return result;
            }
        }
        
        result.setStatus(0);
        return result;
    }
    
    /**
     * Falls back to the id from the manager's user credential when userId is empty;
     * doGetCertificate only calls getUserCertificate with a non-empty user, so that path is not
     * reached from this class.
     */
    private String getUserCertCacheKey(String userId) {
        if (StringUtil.isNullOrEmpty(userId)) {
            userId = manager.getUserCredential().getUserId();
        }
        
        return CoreCacheKeyFactory.getKey("certificate", userId);
    }
    
    private boolean getUserCertificate(GetCertificateRequest request, GetCertificateResult result) {
        if (request == null || result == null || !request.isValid()) {
            logger.warn("Get user certificate request/result is null or invalid.");
            result.setStatus(100002);
            return false;
        }
        
        // User group cache shall contain all 'public' certificates of a user formatted as a list
        String userCertCacheKey = getUserCertCacheKey(request.getUser());
        List<Certificate> cachedUserCerts = null;
        
        // Entries older than eight hours are ignored and leave cachedUserCerts null, which forces
        // a server fetch below.
        if (CoreCache.getInstance().isWithinHours(userCertCacheKey, 8)) {
            cachedUserCerts = CoreCache
                    .getInstance().get(userCertCacheKey, new TypeReference<List<Certificate>>(){});
        }
        
        // A refresh skips the cached list only for this attempt; the list is still kept and used
        // at the end if the server calls fail.
        if (request.isRefresh() || cachedUserCerts == null) {
            CertificateClient client = manager.getCertificateClient();
            result.setClient(client);
            
            CertificateCriteria criteria = new CertificateCriteria();
            criteria.setUser(request.getUser());
            criteria.setPublicKeyOnly(true);
            
            // The request's own status list is serialised to the same JSON array form as the
            // default.
            if (request.getAllowedStatus() != null) {
                criteria.setStatus(JsonUtil.toJsonString(request.getAllowedStatus()));
            } else {
                criteria.setStatus(allowedStatus);
            }
            
            // List IDs first and fetch full info only for certificates not in cache
            List<String> certIds = client.listId(criteria);
            // A null ID list means the listing call failed; control drops to the cached-list
            // fallback.
            if (certIds != null) {
                List<String> certIdLocal = new LinkedList<String>();
                
                // For example, if listId returns a, b and c and only a is cached, a goes straight
                // into the result and certIdLocal becomes b and c.
                for (String certId : certIds) {
                    String key = CoreCacheKeyFactory.getPublicCertKey(certId);
                    Certificate cert = CoreCache.getInstance().get(key, Certificate.class);
                    if (cert != null) {
                        // Cached certificate is in format of Certificate and public cert only
                        result.addCertificate(cert);
                    } else {
                        // Not cached
                        certIdLocal.add(certId);
                    }
                }
                
                if (certIdLocal.size() > 0) {
                    // Reuses the criteria for the second query: the user filter and id-only
                    // setting are cleared so the JSON array of uncached IDs alone selects the
                    // records.
                    criteria.setUser(null);
                    criteria.setIdOnly(null);
                    criteria.setId(JsonUtil.toJsonString(certIdLocal));
                    criteria.setPublicKeyOnly(true);
                    
                    List<UserCertificateInfo> certInfos = client.list(criteria);
                    // Read straight after list, since the client reports the status of its latest
                    // call.
                    final int lastStatus = client.getLastStatus();
                    if (lastStatus == 0 && certInfos != null) {
                        for (UserCertificateInfo certInfo : certInfos) {
                            Certificate cert = CertificateUtil.getPublicCertificate(certInfo);
                            result.addCertificate(cert);
                            
                            // Cache public cert individually as well
                            String key = CoreCacheKeyFactory.getPublicCertKey(cert.getId());
                            CoreCache.getInstance().put(key, cert);
                        }
                        
                        // Cache the 'complete' set of user certs
                        CoreCache.getInstance().put(userCertCacheKey, result.getCertificates());
                        return true;
                    } else {
                        logger.warn("Failed to get public cert info. Status={}", client.getLastStatusMessage());
                    }
                } else {
                    logger.info("All public certs are in cache.");
                    // Returns without refreshing the per-user cache entry or setting a status;
                    // doGetCertificate sets status 0 afterwards.
                    return true;
                }
            } else {
                logger.warn("Failed to list cert IDs. Status={}", client.getLastStatusMessage());
            }
        }
        
        // Reached either when a fresh cached list exists and no refresh was asked, or when a
        // server call failed and an older-than-refresh list is still within eight hours.
        if (cachedUserCerts != null) {
            // Use existing if found in cache
            logger.debug("Loaded user certificates from cache.");
            result.setStatus(0);
            result.addCertificates(cachedUserCerts);
            return true;
        }
        
        // No server data and no usable cached list; the caller stops and returns the result as it
        // stands.
        return false;
    }
    
    private boolean getCircleCertificate(GetCertificateRequest request, GetCertificateResult result) {
        if (request == null || !request.isValid() || result == null) {
            logger.warn("Get user certificate request/result is null or invalid.");
            result.setStatus(100002);
            return false;
        }
        
        // The result's client is replaced by the certificate client further down, so it ends up
        // holding the last client used.
        UserClient uclient = manager.getUserClient();
        result.setClient(uclient);
        
        UserCriteria uc = new UserCriteria();
        // Only ACTIVE users count, and sub-circles are included in the search.
        uc.setStatus(UserStatus.ACTIVE.toString());
        uc.setCircleId(request.getCircleId());
        uc.setIncludeSubCircles(true);
        
        List allUser = QueryUtil.listAll(uclient, uc);
        // Null signals a failed listing and copies the client's status into the result; an empty
        // list is a success with nothing to add.
        if (allUser == null) {
            logger.warn("Failed to list users. Status={}", uclient.getLastStatusMessage());
            result.setStatus(uclient.getLastStatus());
            return false;
        } else if (allUser.size() == 0) {
            logger.info("No user in circle.");
            return true;
        }
        
        // The users' UUIDs are sent as one JSON array in the certificate user filter, so a single
        // listId call covers the whole circle.
        List<String> userIds = ListUtil
            .select(allUser, new Selector.UuidExtractor<>());
        
        CertificateClient cclient = manager.getCertificateClient();
        result.setClient(cclient);
        
        CertificateCriteria cc = new CertificateCriteria();
        cc.setUser(JsonUtil.toJsonString(userIds));
        cc.setPublicKeyOnly(true);
        
        if (request.getAllowedStatus() != null) {
            cc.setStatus(JsonUtil.toJsonString(request.getAllowedStatus()));
        } else {
            cc.setStatus(allowedStatus);
        }
        
        List<String> certIds = cclient.listId(cc);
        if (certIds == null) {
            logger.warn("Failed to list cert Ids. Status={}", cclient.getLastStatusMessage());
            // Unlike the user-listing failure, this path leaves the result status untouched.
            return false;
        } else if (certIds.size() == 0) {
            logger.info("No certs for the users.");
            return true;
        }
        
        // Same split as the user branch: cached certificates go straight into the result, the rest
        // are collected for one list call.
        List<String> certLocal = new LinkedList<String>();
        for (String certId : certIds) {
            String key = CoreCacheKeyFactory.getPublicCertKey(certId);
            Certificate cert = CoreCache.getInstance().get(key, Certificate.class);
            if (cert == null) {
                certLocal.add(certId);
            } else {
                result.addCertificate(cert);
            }
        }
        
        if (certLocal.size() == 0) {
            logger.info("All certs are found in cache.");
            return true;
        }
        
        // Drops the user filter so the second query selects only by the uncached IDs.
        cc.setUser(null);
        cc.setIdOnly(null);
        cc.setId(JsonUtil.toJsonString(certLocal));
        cc.setPublicKeyOnly(true);
        
        List<UserCertificateInfo> certInfos = cclient.list(cc);
        final int status = cclient.getLastStatus();
        // The circle's combined set is not cached as a whole; only each fetched certificate gets
        // its own entry.
        if (status == 0 && certInfos != null) {
            for (UserCertificateInfo certInfo : certInfos) {
                Certificate cert = CertificateUtil.getPublicCertificate(certInfo);
                result.addCertificate(cert);
                
                String key = CoreCacheKeyFactory.getPublicCertKey(cert.getId());
                CoreCache.getInstance().put(key, cert);
            }
            
            return true;
        } else {
            logger.warn("Failed to get public cert info. Status={}", cclient.getLastStatusMessage());
        }
        
        // A failed fetch has no fallback here, since the circle branch keeps no cached list.
        return false;
    }
}
