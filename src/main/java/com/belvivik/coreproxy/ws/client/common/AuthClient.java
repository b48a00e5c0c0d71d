/*
 * Runs the session lifecycle against the core service: login signs a create request with an HMAC
 * keyed by the salted password hash, renew replaces the session key, and logout deletes the
 * session and clears local state. Before sending anything, each of these checks that a manager is
 * set and takes a timestamp from it, and a timestamp of zero or less stops the call. Early
 * failures set the status field and return false. A successful login copies the reply into the
 * user credential through updateUserCredential and then marks the manager online.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.security.PasswordUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.data.CompanySubscriptionInfo;
import com.belvivik.coreproxy.ws.data.ServiceInfo;
import com.belvivik.coreproxy.ws.data.UserSubscriptionInfo;
import com.belvivik.coreproxy.ws.parameter.common.LoginServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.LoginServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ProxyStatus;

import java.security.SecureRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Handles login, session renewal and logout against the core service.
 */
public class AuthClient extends ServiceClient implements AuthProvider {

    private static final Logger logger = LogManager.getLogger(AuthClient.class);

    /**
     * Returned by getName to identify this provider.
     */
    public static final String NAME = "default";

    public AuthClient() {
    }

    public AuthClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    @Override
    public boolean logout() {

        // Without a session there is nothing to delete, so logout succeeds at once with status
        // reset to zero and sends no request.
        if (!hasSession()) {
            status = 0;
            return true;
        }

        if (manager == null) {
            logger.error("Manager must be set");
            status = 100002;
            return false;
        }

        timestamp = manager.getTimestamp();
        if (timestamp <= 0) {
            status = 100004;
            return false;
        }

        LoginServiceRequest.Delete req = new LoginServiceRequest.Delete();

        LoginServiceResult.Delete res = getResult(req, LoginServiceResult.Delete.class);

        // The credential's session, the timestamp and the signature are cleared before the reply
        // is checked, so even a null or failed reply leaves the client with no session.
        this.getUserCredential().clearSession();

        timestamp = 0l;
        signature = null;

        if (res == null) {
            return false;
        }

        if (res.status != 0) {
            logger.error("Failed to logout: {}", StatusCode.toString(res.status));
            return false;
        }

        return true;
    }

    @Override
    public boolean renew() {
        return renew(null);
    }

    @Override
    public boolean renew(Long mfaCode) {

        if (manager == null) {
            logger.error("Manager must be set");
            status = 100002;
            return false;
        }

        timestamp = manager.getTimestamp();
        if (timestamp <= 0) {
            status = 100004;
            return false;
        }

        LoginServiceRequest.Update req = new LoginServiceRequest.Update();
        // A null code only renews the session; a non-null code is sent with the request, and on
        // success it also clears the pending MFA flag on the manager's credential.
        req.setMfaCode(mfaCode);
        LoginServiceResult.Update res = getResult(req, LoginServiceResult.Update.class);

        if (res == null) {
            return false;
        }

        if (res.status != 0) {
            logger.error("Failed to renew session: {}", StatusCode.toString(res.status));
            return false;
        }

        // Only the session key is replaced; the session id and the other credential fields stay as
        // login set them.
        getUserCredential().setSessionKey(res.skey);

        if (mfaCode != null) {
            logger.info("MFA code verified successfully.");
            manager.getUserCredential().setMfaPending(false);
        }

        return true;
    }

    @Override
    public boolean login() {
        if (manager == null) {
            logger.error("Manager must be set");
            status = 100002;
            return false;
        }

        CoreUserCredential uc = getUserCredential();

        logger.trace("login using user credential {}", uc);

        // Unlike renew and logout, the timestamp is requested for this user's name, and it is
        // stored on the request before the auth string is read.
        timestamp = manager.getTimestamp(uc.getUsername());

        if (timestamp <= 0) {
            status = 100004;
            return false;
        }

        LoginServiceRequest.Create req = new LoginServiceRequest.Create();
        req.setUserCredential(uc);
        req.setNonce(Double.toString(new SecureRandom().nextDouble()));
        req.setTimestamp(timestamp);

        String authString = req.getAuthString();
        String hashpass = PasswordUtil.hashPassword(uc.getSalt(), this.getUserCredential().getPassword());
        // The signing key is the hashed password, followed by the endpoint key when one is set
        String password = hashpass;
        if (!StringUtil.isNullOrEmpty(uc.getEndpointKey())) {
            password += uc.getEndpointKey();
        }
        try {
            // The signature is kept both in the field and on the request; if computing it throws,
            // login returns false without setting status.
            signature = ce.simplePbHmac(authString, password, uc.getUsername());
            req.setSignature(signature);
        } catch (Exception ex) {
            logger.error("Failed to compute user login signature.", ex);
            return false;
        }

        logger.trace("User: {}", uc.getUsername());
        logger.trace("Salt: {}", uc.getSalt());
        logger.trace("Auth String: {}", authString);

        logger.trace("Proof: {}", signature);

        LoginServiceResult.Create result = this.getResult(req, LoginServiceResult.Create.class);

        if (result == null) {
            return false;
        }

        // userStatus is recorded before the status check, so the credential holds it even when
        // login fails.
        uc.setUserStatus(result.userStatus);

        if (result.status != 0) {
            logger.error("Failed to login: {}", StatusCode.toString(status));
            return false;
        }

        // Only a successful login fills the credential with session, identity and subscription
        // data and sets the manager ONLINE.
        updateUserCredential(uc, result);

        manager.setStatus(ProxyStatus.ONLINE);

        return true;
    }

    @Override
    public boolean validateCredential() {

        // Checks the credential locally with no request: it must exist and carry a non-empty
        // username, endpoint id and password, or status 100002 is set.
        CoreUserCredential credential = getUserCredential();

        if (credential == null) {
            logger.warn("Credential cannot be null.");
            status = 100002;
            return false;
        }

        if (StringUtil.isNullOrEmpty(credential.getUsername())
                || StringUtil.isNullOrEmpty(credential.getEndpointId())
                || StringUtil.isNullOrEmpty(credential.getPassword())) {

            logger.warn("Credential must contain username, endpoint id and password.");
            status = 100002;
            return false;
        }

        return true;
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Copies a login reply into the credential. First, each company and user subscription gets the
     * ServiceInfo stored under its service id in result.serviceInfo. A subscription whose id has
     * no entry keeps its current info, and a loop is skipped when its list or the map is null.
     * Then every reply field is passed to the credential's setters without null checks. A null
     * credential or reply makes this a no-op.
     */
    public void updateUserCredential(CoreUserCredential uc, LoginServiceResult.Create result) {
        if (uc == null || result == null) {
            return;
        }

        if (result.companySubscriptions != null && result.serviceInfo != null) {
            for (CompanySubscriptionInfo info : result.companySubscriptions) {
                ServiceInfo si = result.serviceInfo.get(info.getServiceId());
                if (si != null) {
                    info.setServiceInfo(si);
                }
            }
        }

        if (result.userSubscriptions != null && result.serviceInfo != null) {
            for (UserSubscriptionInfo info : result.userSubscriptions) {
                ServiceInfo si = result.serviceInfo.get(info.getServiceId());
                if (si != null) {
                    info.setServiceInfo(si);
                }
            }
        }

        uc.setCertId(result.certId);
        uc.setPassphrase(result.pass);

        uc.setSessionId(result.sid);
        uc.setSessionKey(result.skey);

        uc.setCompanyId(result.companyId);
        uc.setCircleId(result.circleId);
        uc.setUserId(result.userId);

        uc.setRole(result.role);
        uc.setProfile(result.profile);
        uc.setServices(result.services);

        uc.setServiceInfo(result.serviceInfo);
        uc.setCompanyCertificateInfo(result.companyCertificateInfo);
        uc.setCompanySubscriptions(result.companySubscriptions);
        uc.setUserSubscriptions(result.userSubscriptions);

        uc.setMfaPending(result.mfaPending);

        if (uc.getMfaPending() == Boolean.TRUE) {
            logger.info("MFA code required.");
        }
    }

}
