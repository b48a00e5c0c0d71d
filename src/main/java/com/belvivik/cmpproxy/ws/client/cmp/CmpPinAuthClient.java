/*
 * Logs in with a PIN by signing a nonce and timestamp with a key derived from the PIN, then stores
 * the returned session data on the shared user credential. The order is fixed: read PIN and
 * credential, get the manager's timestamp, fill the request, build the auth string, hash the PIN,
 * compute the signature, then send it. On success the credential receives session id, key,
 * services and company data, and the caller then reads status and requestId from this client.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpPinServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpPinServiceResult;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.PasswordUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.security.SecureRandom;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmpPinAuthClient extends CmpServiceClient {

    private static final Logger logger = LogManager.getLogger(CmpPinAuthClient.class);


    public CmpPinAuthClient(CoreServiceProxyManager manager) {
        super(manager);
    }


    public boolean login() {

        String cmpPin = CmpUtil.getCmpPin(getUserCredential());
        // A missing PIN returns false without setting status.
        if (StringUtil.isNullOrEmpty(cmpPin)) {
            logger.trace("No pin.");
            return false;
        }

        logger.trace("Start pin login.");

        CmpAuthRequest cmpCredential = CmpUtil.getCmpCredential(getUserCredential());
        if (cmpPin == null || cmpCredential == null || cmpCredential.getUserId() == null || cmpCredential.getSystemId() == null) {
            logger.warn("CMP credential not properly set.");
            // Status 100007 marks an incomplete credential, unlike the 100002 used for bad
            // arguments elsewhere.
            status = 100007;
            return false;
        }

        // The timestamp comes from the manager, and a value of 0 or less aborts without setting
        // status here.
        timestamp = manager.getTimestamp();
        if (timestamp <= 0L) {
            return false;
        }

        // A random 64-bit value written in base 32, which can begin with '-'.
        String nonce = Long.toString(new SecureRandom().nextLong(), 32);

        CmpPinServiceRequest.Auth request = new CmpPinServiceRequest.Auth();
        request.setUserId(cmpCredential.getUserId());
        request.setSystemId(cmpCredential.getSystemId());
        request.setNonce(nonce);
        request.setTimestamp(timestamp);

        // The auth string is taken from the request after userId, systemId, nonce and timestamp
        // are set, so those setters must run first.
        String authString = request.getAuthString();
        // The salt is the user id followed by the system id, so user "u1" and system "s9" give
        // "u1s9".
        String salt = cmpCredential.getUserId() + cmpCredential.getSystemId();
        String hashedPin = PasswordUtil.hashPassword(salt, cmpPin);

        String proof = null;
        try {
            // The hashed PIN keys the HMAC over the auth string, and only the resulting proof goes
            // into the request, never the PIN.
            proof = CryptoEngine.getInstance().simplePbHmac(authString, hashedPin, salt);
            request.setSignature(proof);
        }
        catch (Exception e) {
            logger.error("Failed to compute signature.", e);
            return false;
        }

        logger.trace("UserId: {}", cmpCredential.getUserId());
        logger.trace("SystemId: {}", cmpCredential.getSystemId());
        logger.trace("Salt: {}", salt);
        logger.trace("Auth String: {}", authString);
        logger.trace("Nonce: {}", nonce);
        logger.trace("Proof: {}", proof);

        CmpPinServiceResult.Auth result = getResult(request, CmpPinServiceResult.Auth.class);
        if (result == null) {
            return false;
        }

        CoreUserCredential userCredential = getUserCredential();
        // The user status is stored even when the login is refused.
        userCredential.setUserStatus(result.userStatus);

        if (result.status != 0) {
            logger.error("Failed to login: {}", StatusCode.toString(status));
            return false;
        }
        else {
            // Session data is written only when the response status is 0.
            userCredential.setSessionId(result.sid);
            userCredential.setSessionKey(result.skey);
            userCredential.setServices(result.services);
            userCredential.setCompanyCertificateInfo(result.companyCertificateInfo);
            userCredential.setCompanyId(result.companyId);
            userCredential.setServices(result.services);
            userCredential.setMfaPending(result.mfaPending);
            return true;
        }
    }
}
