/*
 * Wraps the root-key service calls for company certificates: counting and listing them, creating
 * one, changing its state and recovering user certificates. Each operation builds a
 * RootKeyServiceRequest subtype, sends it through the inherited getResult with the matching
 * RootKeyServiceResult class, and treats a non-null result with status 0 as success. When input is
 * rejected, most methods set the inherited status field and return null or false, so callers read
 * status after a failed call. getRootCertificates builds criteria from the user credential and
 * hands them to list, and activate, suspend and revoke all go through update.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoKeyType;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.RootKeyCriteria;
import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.common.RootKeyServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.RootKeyServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RootKeyClient extends AuthenticatedServiceClient implements Queriable<CompanyCertificateInfo, RootKeyCriteria> {
    private static final Logger logger = LogManager.getLogger(RootKeyClient.class);

    public RootKeyClient() {
    }

    public RootKeyClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    @Override
    public Long getCount(RootKeyCriteria criteria) {
        // A null criteria sends no request; status becomes 100002 and the count is null.
        if (criteria == null) {
            status = 100002;
            return null;
        }

        // The caller's offset and limit are saved and zeroed so the request goes out with offset 0
        // and limit 0 and only its total is read. They are then put back, so the same criteria
        // object can be passed to list afterwards without change.
        Integer originalOffset = criteria.getOffset();
        Integer originalLimit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        RootKeyServiceResult.Query queryResult;
        RootKeyServiceRequest.Query queryReq = new RootKeyServiceRequest.Query();
        queryReq.setCriteria(criteria);
        queryResult = getResult(queryReq, RootKeyServiceResult.Query.class);

        criteria.setOffset(originalOffset);
        criteria.setLimit(originalLimit);

        // Unlike list, this does not check the result status; only a missing result gives null.
        return queryResult == null ? null : queryResult.total;
    }

    @Override
    public List<CompanyCertificateInfo> list(RootKeyCriteria criteria) {
        RootKeyServiceRequest.Query queryReq = new RootKeyServiceRequest.Query();
        queryReq.setCriteria(criteria);
        RootKeyServiceResult.Query queryResult = getResult(queryReq, RootKeyServiceResult.Query.class);

        // The result returns info, certificates and issuers as separate lists. Each info gets the
        // first certificate whose id equals its uuid, and the first issuer whose uuid equals its
        // issuerId. The predicates skip null entries.
        if (queryResult != null && queryResult.status == 0) {
            for (CompanyCertificateInfo info : queryResult.info) {
                final String uuid = info.getUuid();
                Certificate cert = ListUtil.findFirst(queryResult.certificates, new Predicate<Certificate>() {
                    @Override
                    public boolean of(Certificate entity) {
                        return entity != null && entity.getId().equals(uuid);
                    }
                });
                info.setCertificate(cert);

                final String issuerId = info.getIssuerId();
                UserInfo issuer = ListUtil.findFirst(queryResult.issuers, new Predicate<UserInfo>() {
                    @Override
                    public boolean of(UserInfo entity) {
                        return entity != null && entity.getUuid().equals(issuerId);
                    }
                });
                info.setIssuerInfo(issuer);
            }
            // The returned list is the result's own info list, filled in place. A missing result
            // or a non-zero status gives null.
            return queryResult.info;
        }
        return null;
    }

    public List<CompanyCertificateInfo> getRootCertificates() {
        return getRootCertificates(false);
    }

    public List<CompanyCertificateInfo> getRootCertificates(boolean activeOnly) {
        // A credential with a company id is required; without one, nothing is sent, status becomes
        // 100006 and null is returned.
        if (this.getUserCredential() == null || StringUtil.isNullOrEmpty(this.getUserCredential().getCompanyId())) {
            logger.warn("Company information is not available.");
            status = 100006;
            return null;
        } else {
            RootKeyCriteria criteria = new RootKeyCriteria();
            criteria.setCompanyId(getUserCredential().getCompanyId());

            // For active keys only, the status filter is a JSON array of NEW and SIGNED. Expiry
            // and valid-from are range strings built around the current time, with one side left
            // empty. For example, now = 1000 gives expiry "(1000,)" and validFrom "(,1000)".
            if (activeOnly) {
                criteria.setStatus("[\"NEW\",\"SIGNED\"]");
                long now = new Date().getTime();
                criteria.setExpiry("(" + now + ",)");
                criteria.setValidFrom("(," + now + ")");
            }

            return list(criteria);
        }
    }

    public Certificate create(String companyId, Certificate clientCert) {
        // A null or empty company id sends nothing, sets status 100002 and returns null.
        if (StringUtil.isNullOrEmpty(companyId)) {
            logger.warn("Company ID cannot be null/empty");
            status = 100002;
            return null;
        }

        RootKeyServiceRequest.Create createReq = new RootKeyServiceRequest.Create();
        createReq.setCompanyId(companyId);
        // A SECRET-type certificate is sent both whole and as its public part. Any other type is
        // sent only as the public certificate. A null clientCert sends the company id alone.
        if (clientCert != null) {
            if (clientCert.getCertType() == CryptoKeyType.SECRET) {
                createReq.setCertificate(clientCert);
                createReq.setPublicCertificate(clientCert.getPublicCert());
            } else {
                createReq.setPublicCertificate(clientCert);
            }
        }

        final RootKeyServiceResult.Create createResult = getResult(createReq, RootKeyServiceResult.Create.class);
        if (createResult != null && createResult.status == 0) {
            // The id of the returned public certificate is written back into clientCert, so the
            // caller's object carries the server id. The private certificate is returned when
            // present, otherwise the public one.
            String certId = createResult.pubcert.getId();
            if (clientCert != null) clientCert.setId(certId);
            return createResult.cert != null ? createResult.cert : createResult.pubcert;
        } else {
            return null;
        }
    }

    public boolean update(String rootCertId, RootKeyServiceRequest.KeyAction action) {
        // Both a non-empty id and an action are required; otherwise status is 100002 and false is
        // returned. True means a result came back with status 0.
        if (!StringUtil.isNullOrEmpty(rootCertId) && action != null) {
            RootKeyServiceRequest.Update updateReq = new RootKeyServiceRequest.Update();
            updateReq.setCertId(rootCertId);
            updateReq.setAction(action);

            final RootKeyServiceResult.Update updateResult = getResult(updateReq, RootKeyServiceResult.Update.class);
            if (updateResult != null && updateResult.status == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            status = 100002;
            return false;
        }
    }

    public boolean activate(String rootCertId) {
        return update(rootCertId, RootKeyServiceRequest.KeyAction.ACTIVATE);
    }

    public boolean suspend(String rootCertId) {
        return update(rootCertId, RootKeyServiceRequest.KeyAction.SUSPEND);
    }

    public boolean revoke(String rootCertId) {
        return update(rootCertId, RootKeyServiceRequest.KeyAction.REVOKE);
    }

    public int recover(String rootCertId, String certPwd, List<String> userCertIds, List<Integer> userCertStates, List<Certificate> userCerts) {
        // Returns a code instead of a boolean. Rejected input returns 100002 without touching the
        // status field.
        if (StringUtil.isNullOrEmpty(rootCertId) || userCertIds == null || userCertIds.isEmpty() || userCertStates == null || userCerts == null) {
            return 100002;
        }

        RootKeyServiceRequest.Recover recoverRequest = new RootKeyServiceRequest.Recover();
        recoverRequest.setRootCertId(rootCertId);
        // The user certificate ids go out as one JSON string, e.g. ["a","b"].
        recoverRequest.setUserCertId(JsonUtil.toJsonString(userCertIds));
        RootKeyServiceResult.Recover recoverResult = getResult(recoverRequest, RootKeyServiceResult.Recover.class);

        // userCertStates and userCerts act as output lists: on success both are cleared and
        // refilled from the result. On failure they are left untouched and the inherited status
        // field is returned.
        if (recoverResult != null && recoverResult.status == 0) {
            userCertStates.clear();
            userCertStates.addAll(recoverResult.statuses);
            userCerts.clear();
            userCerts.addAll(recoverResult.certificates);

            return 0;
        } else {
            return status;
        }
    }

}
