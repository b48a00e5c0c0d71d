/*
 * Queries, creates, uploads and changes the status of user certificates through the certificate
 * service, and reads a user's cloak key. Counting and listing both send a Query request: getCount
 * returns the total, list merges the reply before returning its list, and listId asks for ids
 * only. getPublicCertById is built on list, and approve, revoke and suspend all delegate to update
 * with a fixed status. Where inputs are checked, a failed check sets status 100002 and returns
 * null or false without a request.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.CertificateCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.UserCertificateInfo;
import com.belvivik.coreproxy.ws.parameter.common.CertificateServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.CertificateServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateClient extends AuthenticatedServiceClient implements Queriable<UserCertificateInfo, CertificateCriteria> {

    private static final Logger logger = LogManager.getLogger(CertificateClient.class);

    public CertificateClient() {
    }

    public CertificateClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    @Override
    public Long getCount(CertificateCriteria crit) {

        if (crit == null) {
            status = 100002;
            return null;
        }

        // Offset and limit are saved and written back after the query, so the criteria carry the
        // same paging values after the call as before.
        Integer off = crit.getOffset();
        Integer lim = crit.getLimit();

        CertificateServiceRequest.Query req = new CertificateServiceRequest.Query();
        req.setCriteria(crit);

        CertificateServiceResult.Query res = getResult(req, CertificateServiceResult.Query.class);

        crit.setOffset(off);
        crit.setLimit(lim);

        return res == null ? null : res.total;

    }

    @Override
    public List<UserCertificateInfo> list(CertificateCriteria crit) {

        if (crit == null) {
            status = 100002;
            return null;
        }

        CertificateServiceRequest.Query req = new CertificateServiceRequest.Query();
        req.setCriteria(crit);

        CertificateServiceResult.Query res = getResult(req, CertificateServiceResult.Query.class);

        if (res == null) {
            return null;
        }

        // merge is applied to the reply before its list is returned; a null reply returns null.
        res.merge();

        return res.list;

    }

    public List<String> listId(CertificateCriteria crit) {

        if (crit == null) {
            status = 100002;
            return null;
        }

        // idOnly is set on the caller's criteria object and stays set after the call returns.
        crit.setIdOnly(true);

        CertificateServiceRequest.Query req = new CertificateServiceRequest.Query();
        req.setCriteria(crit);

        CertificateServiceResult.Query res = getResult(req, CertificateServiceResult.Query.class);

        return res == null ? null : res.ids;

    }

    /**
     * Looks up one certificate by id with publicKeyOnly set, then parses the first match's public
     * key into a Certificate with JsonUtil; no match or no reply gives null.
     */
    public Certificate getPublicCertById(String id) {
        if (StringUtil.isNullOrEmpty(id)) {
            logger.warn("Cert ID cannot be null/empty");
            status = 100002;
            return null;
        }

        CertificateCriteria crit = new CertificateCriteria();
        crit.setId(id);
        crit.setPublicKeyOnly(true);

        List<UserCertificateInfo> certs = this.list(crit);

        if (certs != null && !certs.isEmpty()) {
            return JsonUtil.forJsonString(certs.get(0).getPublicKey(), Certificate.class);
        }

        return null;
    }

    public CertificateServiceResult.Create create(String epid) {
        return create(epid, null);
    }

    /**
     * No input is checked here. backup is passed through unchanged, and it is null when the
     * one-argument form is used. A reply with status 10000, the code CircleClient also uses for
     * validation errors, makes the request's validator errors available in validatorErrors. Any
     * non-null reply is returned whatever its status.
     */
    public CertificateServiceResult.Create create(String epid, Boolean backup) {

        CertificateServiceRequest.Create req = new CertificateServiceRequest.Create();
        req.setEndpointId(epid);
        req.setBackup(backup);

        CertificateServiceResult.Create res = getResult(req, CertificateServiceResult.Create.class);

        if (res == null) {
            return null;
        }

        if (res.status == 10000) {
            this.validatorErrors = req.getValidatorErrors();
        }

        return res;

    }

    /**
     * Registers a certificate pair made by the caller. The public certificate is required. The
     * private one is optional; when given, it is sent with backup set to true. On a zero status,
     * the id of the returned public certificate is written onto pub, and onto priv if present, and
     * the service's certStatus is returned. Any other outcome returns null.
     */
    public String upload(String epid, Certificate priv, Certificate pub) {

        if (StringUtil.isNullOrEmpty(epid)) {
            logger.warn("Endpoint ID cannot be null/empty.");
            status = 100002;
            return null;
        }

        if (pub == null) {
            logger.warn("Certificates must be provided for client side cert.");
            status = 100002;
            return null;
        }

        logger.info("Creating client cert: epid={}", epid);

        CertificateServiceRequest.Create req = new CertificateServiceRequest.Create();
        req.setEndpointId(epid);
        req.setBackup(priv != null);
        req.setCertificate(priv);
        req.setPublicCertificate(pub);

        CertificateServiceResult.Create res = getResult(req, CertificateServiceResult.Create.class);

        if (res == null || res.status != 0) {
            return null;
        }

        pub.setId(res.pubcert.getId());

        if (priv != null) {
            priv.setId(res.pubcert.getId());
        }

        return res.certStatus;
    }

    /**
     * The status parameter hides the field of the same name, so the failure code is written
     * through this.status. Success means a reply with status zero.
     */
    public boolean update(String certId, SecurityCredentialStatus status) {
        if (StringUtil.isNullOrEmpty(certId) || status == null) {
            this.status = 100002;
            return false;
        }
        CertificateServiceRequest.UpdateCert req = new CertificateServiceRequest.UpdateCert();
        req.setCertId(certId);
        req.setStatus(status);
        CertificateServiceResult.UpdateCert res = getResult(req, CertificateServiceResult.UpdateCert.class);
        return res == null ? false : res.status == 0;
    }

    /**
     * approve, revoke and suspend differ only in the SecurityCredentialStatus passed to update;
     * approve sets NEW.
     */
    public boolean approve(String certId) {
        return update(certId, SecurityCredentialStatus.NEW);
    }

    public boolean revoke(String certId) {
        return update(certId, SecurityCredentialStatus.REVOKED);
    }

    public boolean suspend(String certId) {
        return update(certId, SecurityCredentialStatus.SUSPENDED);
    }

    /**
     * All three values must be non-null, but unlike update, empty strings are not rejected here.
     * Success means a reply with status zero.
     */
    public boolean sign(String certId, String sig, String signingCertId) {
        if (certId == null || sig == null || signingCertId == null) {
            this.status = 100002;
            return false;
        }

        CertificateServiceRequest.Sign req = new CertificateServiceRequest.Sign();
        req.setCertSignature(sig);
        req.setCertId(certId);
        req.setSigningCertId(signingCertId);

        CertificateServiceResult.Sign res = getResult(req, CertificateServiceResult.Sign.class);

        return res == null ? false : res.status == 0;
    }

    /**
     * No input is checked and pubKeyOnly is passed through even when null. The private certificate
     * is returned when the reply has one, otherwise the public one, which may itself be null.
     */
    public Certificate getCloakKey(String userId,
            Boolean pubKeyOnly) {
        CertificateServiceRequest.ReadCloak req = new CertificateServiceRequest.ReadCloak();
        req.setUser(userId);
        req.setPublicKeyOnly(pubKeyOnly);
        CertificateServiceResult.ReadCloak res = getResult(req, CertificateServiceResult.ReadCloak.class);

        if (res == null) {
            return null;
        }

        if (res.cert != null) {
            return res.cert;
        }

        return res.pubcert;
    }

}
