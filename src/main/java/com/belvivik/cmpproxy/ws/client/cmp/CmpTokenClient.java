/*
 * Handles CMP token requests and CMP logins on top of the CMP service client, with all per-user
 * CMP state read from and written to the user credential through CmpUtil. requestToken makes sure
 * CMP config is cached, encrypts the password with the server's RSA public key and sends it
 * hex-encoded. cmpAuth checks the stored CMP credential and builds an auth request. That request
 * carries either a token signature from getTokenSignature or an OTP, and is stamped with the
 * manager's timestamp. On success, cmpAuth copies session, certificate, profile and subscription
 * data back into the credential. Each failure sets this.status and returns null or false.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.config.CmpServiceConfig;
import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceResult;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client class for token management.
 */
public class CmpTokenClient extends CmpServiceClient {

    private static final Logger logger = LogManager.getLogger(CmpTokenClient.class);

    public CmpTokenClient() {
        super();
    }

    public CmpTokenClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Requests for a new token from the server without forcing refresh.
     *
     * @param systemId CMP system ID.
     * @param userId   user ID.
     * @param password password.
     *
     * @return result if success, null if failure.
     */
    public CmpServiceResult.TokenRequest requestToken(String systemId, String userId, String password) {
        // Passes null as the refresh flag, not false, so the request carries no explicit refresh
        // choice.
        return requestToken(systemId, userId, password, null);
    }

    /**
     * Requests for a new token from the server.
     *
     * @param systemId     CMP system ID.
     * @param userId       user ID.
     * @param password     password.
     * @param forceRefresh {@code true} to force refresh previous active token.
     *
     * @return result if success, null if failure.
     */
    public CmpServiceResult.TokenRequest requestToken(String systemId, String userId, String password, Boolean forceRefresh) {
        // The system ID is required here as well, even though the log message names only user ID
        // and password.
        if (StringUtil.isNullOrEmpty(systemId)
                || StringUtil.isNullOrEmpty(userId)
                || StringUtil.isNullOrEmpty(password)) {
            logger.warn("User ID and password cannot be empty.");
            this.status = 100002;
            return null;
        }
        // With no gateway, the parent's checkConfig treats the null gateway as different and
        // fetches and caches the config from the server on every call.
        if (!checkConfig()) {
            return null;
        }
        // Re-reads the params from the credential instead of relying only on checkConfig's boolean
        // result.
        CmpServiceConfig config = CmpUtil.getCmpParams(getUserCredential());
        if (config == null) {
            logger.warn("No CMP service parameter found.");
            this.status = 8010;
            return null;
        }
        if (config.getRsaPublicKey() == null) {
            logger.warn("Server RSA public key is not available.");
            this.status = 100007;
            return null;
        }
        //encrypt password
        byte[] encrypted = null;
        // Either exception leaves encrypted null after setting its own status, so the single null
        // check below handles both failure paths.
        try {
            encrypted = CryptoEngine.encrypt(config.getRsaPublicKey(), password.getBytes("utf-8"));
        } catch (CryptoEngine.CryptoEngineException e) {
            logger.warn("Failed to encrypt cmp request.");
            this.status = 1013;
        } catch (UnsupportedEncodingException uee) {
            logger.warn("Failed to get utf-8 encoded password.");
            this.status = 100002;
        }
        if (encrypted == null) {
            return null;
        }
        // send request
        CmpServiceRequest.TokenRequest req = new CmpServiceRequest.TokenRequest();
        req.setSystemId(systemId);
        req.setUserId(userId);
        // The RSA ciphertext is sent as a hex string, not as raw bytes.
        req.setPassword(StringUtil.getHexString(encrypted));
        req.setRefresh(forceRefresh);
        return getResult(req, CmpServiceResult.TokenRequest.class);
    }

    /**
     * @param authString authentication string.
     *
     * @return signature of auth string or {@code null} if error.
     */
    protected String getTokenSignature(String authString) {
        // An empty auth string is reported as a key/signing failure (100007), not as a bad
        // parameter.
        if (StringUtil.isNullOrEmpty(authString)) {
            this.status = 100007;
            return null;
        }
        logger.trace("Signing auth string: {}", authString);
        CoreUserCredential credential = getUserCredential();
        CmpAuthRequest cmpCredential = CmpUtil.getCmpCredential(credential);

        // The enableMobileToken flag in the cached config chooses the key: the stored CMP session
        // token (HMAC) or a password-based HMAC.
        if (CmpUtil.getCmpParams(credential).getEnableMobileToken()) {
            String token = CmpUtil.getCmpToken(credential);
            logger.debug("Signing with token.");
            if (StringUtil.isNullOrEmpty(token)) {
                logger.warn("No token available.");
                this.status = 100002;
                return null;
            }
            //do HMAC auth string with token
            byte[] tokenPass = StringUtil.getByteArray(token);
            // The token string must convert to a non-empty byte array, otherwise the token format
            // is rejected with 100007.
            if (tokenPass == null || tokenPass.length <= 0) {
                logger.warn("Invalid token format.");
                this.status = 100007;
                return null;
            }
            try {
                String sig = CryptoEngine.getInstance().simpleHmac(authString, tokenPass);
                logger.trace("Signature: {}", sig);
                return sig;
            } catch (CryptoEngine.CryptoEngineException e) {
                logger.warn("Failed to sign auth string.", e);
                this.status = 100007;
                return null;
            }
        } else {
            logger.debug("Signing with password.");
            try {
                //concatenate gateway, system ID and user ID with the password
                String combined = cmpCredential.getGateway() + cmpCredential.getSystemId() + cmpCredential.getUserId() + credential.getPassword();
                logger.trace("combined pass prepared.");
                // The user ID is passed as the third argument to simplePbHmac alongside the
                // combined secret. For example, gateway "g1", system "s1", user "u1" and password
                // "pw" give "g1s1u1pw".
                String sig = CryptoEngine.getInstance().simplePbHmac(authString, combined, cmpCredential.getUserId());
                logger.trace("Signature: {}", sig);
                return sig;
            } catch (Exception e) {
                logger.warn("Failed to sign auth string.", e);
                this.status = 100007;
                return null;
            }
        }
    }

    /**
     * Performs CMP authentication via user credential attached to this object.
     *
     * @return true if success, false if failure.
     */
    public boolean cmpAuth() {
        // The manager is needed later to get the request timestamp.
        if (this.manager == null) {
            logger.error("Manager must be set");
            this.status = 100002;
            return false;
        }
        CoreUserCredential credential = getUserCredential();
        CmpAuthRequest cmpCredential = CmpUtil.getCmpCredential(credential);
        if (cmpCredential == null) {
            logger.warn("No CMP user credential available.");
            this.status = 100002;
            return false;
        }
        //validate CMP credential
        CmpAuthMethod method = cmpCredential.getMethod();
        if (method == null) {
            logger.warn("Authentication method must be set.");
            this.status = 100002;
            return false;
        }
        // Every method except TOKEN needs a positive OTP. For example, OTP 0 with a non-token
        // method stops here with status 1420.
        if (method != CmpAuthMethod.TOKEN && cmpCredential.getOtp() <= 0) {
            logger.warn("OTP required.");
            this.status = 1420;
            return false;
        }

        String gateway = cmpCredential.getGateway();
        String userId = cmpCredential.getUserId();
        String systemId = cmpCredential.getSystemId();
        if (StringUtil.isNullOrEmpty(gateway) || StringUtil.isNullOrEmpty(userId) || StringUtil.isNullOrEmpty(systemId)) {
            logger.warn("Gateway/user ID/system ID cannot be empty.");
            this.status = 100002;
            return false;
        }

        //start preparing request
        String nonce = Long.toString((new SecureRandom()).nextLong());
        // A fresh SecureRandom nonce is put into the request and into the signed string, so each
        // call signs a different value.
        CmpAuthRequest cmpAuthRequest = new CmpAuthRequest();
        cmpAuthRequest.setMethod(method);
        cmpAuthRequest.setGateway(gateway);
        cmpAuthRequest.setSystemId(systemId);
        cmpAuthRequest.setUserId(userId);
        cmpAuthRequest.setNonce(nonce);
        // TOKEN signs method name + gateway + system ID + user ID + nonce. For example, "TOKEN",
        // "g1", "s1", "u1" and nonce 42 sign "TOKENg1s1u142". Other methods send the OTP instead
        // of a signature.
        if (method == CmpAuthMethod.TOKEN) {
            //sign request with token
            String tokenSignature = getTokenSignature(method.name() + gateway + systemId + userId + nonce);
            if (StringUtil.isNullOrEmpty(tokenSignature)) {
                logger.warn("Failed to sign request.");
                // Keeps the more specific status already set by getTokenSignature, and falls back
                // to 100007 only when none was set.
                if (this.status == 0) {
                    this.status = 100007;
                }
                return false;
            }
            cmpAuthRequest.setSignature(tokenSignature);
        } else {
            cmpAuthRequest.setOtp(cmpCredential.getOtp());
        }

        //send request
        this.timestamp = manager.getTimestamp();
        // A non-positive timestamp from the manager counts as unavailable and fails with 100004
        // before any request is sent.
        if (this.timestamp <= 0L) {
            this.status = 100004;
            return false;
        }
        CmpServiceRequest.CmpAuth req = new CmpServiceRequest.CmpAuth();
        req.setCmpRequest(cmpAuthRequest);
        req.setTimestamp(timestamp);
        CmpServiceResult.CmpAuth ret = getResult(req, CmpServiceResult.CmpAuth.class);
        if (ret == null) {
            return false;
        }
        // The user status is stored before the status check, so the credential gets it even when
        // the login itself is rejected.
        credential.setUserStatus(ret.userStatus);
        if (ret.status != 0) {
            logger.error("Failed to login: {}", StatusCode.toString(status));
            return false;
        }
        logger.trace("Has login result for user: {}", ret.userId);
        //save results
        credential.setCertId(ret.certId);
        credential.setPassphrase(ret.pass);
        credential.setSessionId(ret.sid);
        credential.setSessionKey(ret.skey);
        credential.setServices(ret.services);
        credential.setCompanyCertificateInfo(ret.companyCertificateInfo);
        credential.setCompanyId(ret.companyId);
        credential.setMfaPending(ret.mfaPending);
        // Each entry of details is copied into the credential through setUserDetail.
        if (ret.details != null) {
            ret.details.forEach(credential::setUserDetail);
        }
        // The gateway and session token IDs go onto the CMP credential object before it is stored
        // back. The session token saved next is what getTokenSignature HMACs with and what the
        // parent's getCmpTransResult uses to sign transaction requests.
        cmpCredential.setGatewayId(ret.gatewayId);
        cmpCredential.setSessionTokenId(ret.sessionTokenId);

        CmpUtil.setCmpCredential(credential, cmpCredential);
        CmpUtil.setCmpToken(credential, ret.sessionToken);
        //save other stuffs
        credential.setUsername(ret.username);
        credential.setUserId(ret.userId);
        credential.setProfile(ret.profile);
        credential.setCircleId(ret.circleId);
        credential.setRole(ret.role);
        credential.setCompanySubscriptions(ret.companySubscriptions);
        credential.setUserSubscriptions(ret.userSubscriptions);
        logger.trace("Has credential after login for user: {}", credential.getUserId());
        return true;
    }

    /**
     * Checks only that the credential is present: a credential object, client ID and key, and a
     * CMP token. It makes no server call, and each missing item gives status 100002.
     */
    public boolean validateCredential() {
        CoreUserCredential credential = getUserCredential();
        if (credential == null) {
            this.status = 100002;
            logger.warn("User credential cannot be null.");
            return false;
        }
        if (StringUtil.isNullOrEmpty(credential.getClientId()) || StringUtil.isNullOrEmpty(credential.getClientKey())) {
            this.status = 100002;
            logger.warn("Client ID/key must be set.");
            return false;
        }
        if (StringUtil.isNullOrEmpty(CmpUtil.getCmpToken(credential))) {
            logger.warn("CMP token cannot be empty.");
            this.status = 100002;
            return false;
        }
        return true;
    }
}
