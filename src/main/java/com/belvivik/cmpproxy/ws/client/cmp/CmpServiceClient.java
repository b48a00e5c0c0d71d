package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.config.CmpServiceConfig;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpcommon.ws.cmp.params.CmpRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceResult;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.DHKeyInfo;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.io.UnsupportedEncodingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client class for CMP gateway service.
 */
public class CmpServiceClient extends AuthenticatedServiceClient {
    private static final Logger logger = LogManager.getLogger(CmpServiceClient.class);

    public static final String BASE_GATEWAY = "base";

    public CmpServiceClient() {
        super();
    }

    public CmpServiceClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Gets CMP configuration parameters from the server using the default
     * gateway.
     *
     * @return configuration params if any, null if error.
     */
    public CmpServiceConfig getConfig() {
        return getConfig(null);
    }

    /**
     * Gets CMP configuration parameters from the server using specified gateway.
     *
     * @param gateway gateway to use.
     *
     * @return configuration params if any, {@code null} if error.
     */
    public CmpServiceConfig getConfig(String gateway) {
        CmpServiceRequest.GetConfig req = new CmpServiceRequest.GetConfig();
        req.setGateway(gateway);
        CmpServiceResult.GetConfig ret = getResult(req, CmpServiceResult.GetConfig.class);
        return ret == null ? null : ret.cmpConfig;
    }

    /**
     * Checks if local CMP config parameters object exists, otherwise obtains
     * parameters from server.
     *
     * @return true if success, false if failure.
     */
    public boolean checkConfig() {
        return checkConfig(null);
    }

    /**
     * Checks if local CMP config parameters object exists.
     *
     * @param gateway gateway used.
     *
     * @return true if success, false if failure.
     */
    public boolean checkConfig(String gateway) {
        CmpServiceConfig param = CmpUtil.getCmpParams(getUserCredential());
        // A null gateway always forces a fetch from the server, so the no-argument overloads never
        // reuse stored parameters. Stored parameters are reused only when a gateway is given and
        // StringUtil.equal matches it against the stored one.
        if (gateway == null || param == null || !StringUtil.equal(param.getGateway(), gateway, true)) {
            logger.info("No existing params or gateway is different.");
            CmpServiceConfig c2 = getConfig(gateway);
            if (c2 == null) {
                logger.warn("Failed to obtain cmp configuration params. {}", getLastStatusMessage());
                return false;
            }
            // Stored on the credential, so later calls for the same gateway and
            // CmpUtil.getCmpParams see these parameters.
            CmpUtil.setCmpParams(getUserCredential(), c2);
        }
        return true;
    }

    /**
     * Sends CMP transaction encrypted with CMP key.
     *
     * @param <T>         Class of data.
     * @param trans       CMP transaction request.
     * @param resultClass class of response data. This class must
     *                    {@code extends CmpTransResult}.
     *
     * @return CMP transaction result.
     */
    public <T extends CmpServiceResult.CmpTransResult> T getCmpTransResult(CmpServiceRequest.CmpTransBase trans, Class<T> resultClass) {
        // Every failure in this method returns null, so callers must read the status to tell the
        // causes apart. Null input gives 100002.
        if (trans == null || resultClass == null) {
            status = 100002;
            return null;
        }

        // getCmpRequest() is dereferenced here and below without a check, so trans must already
        // carry a CMP request.
        String gateway = trans.getCmpRequest().getGateway();
        if (StringUtil.isNullOrEmpty(gateway)) {
            logger.warn("Gateway in CMP request cannot be empty.");
            this.status = 100002;
            return null;
        }

        // Runs before key setup and encryption, so the stored parameters belong to this gateway.
        if (!checkConfig(gateway)) {
            return null;
        }

        //make sure CMP key is set
        if (!CmpUtil.setupCmpKeys(getUserCredential())) {
            this.status = 100007;
            return null;
        }
        //encrypt request
        byte[] encryptedParams;
        try {
            // The body is UTF-8 encoded and then encrypted with the CMP key. The same key decrypts
            // cmpResult below.
            byte[] cmpRaw = trans.getCmpRequestString().getBytes("utf-8");
            encryptedParams = CryptoEngine.encrypt(CmpUtil.getCmpKey(getUserCredential()), cmpRaw);
        } catch (CryptoEngine.CryptoEngineException e) {
            logger.warn("Failed to encrypt cmp request.");
            this.status = 1013;
            return null;
        } catch (UnsupportedEncodingException ex) {
            logger.warn("Cannot get UTF-8 encoded request.");
            this.status = 100002;
            return null;
        }
        //get public key
        DHKeyInfo dhKeyInfo = CmpUtil.getDhKey(getUserCredential()).getPublic(true);

        //prepare request
        CmpAuthRequest cmpCredential = CmpUtil.getCmpCredential(getUserCredential());
        // Only type, session token ID and gateway come from the caller's request. System ID and
        // user ID come from the stored CMP credential.
        CmpRequest request = new CmpRequest(trans.getCmpRequest().getType());
        request.setSessionTokenId(trans.getCmpRequest().getSessionTokenId());
        request.setGateway(trans.getCmpRequest().getGateway());
        request.setSystemId(cmpCredential.getSystemId());
        request.setUserId(cmpCredential.getUserId());
        request.setType(trans.getCmpRequest().getType());
        request.setDhPubKey(dhKeyInfo);
        request.setEncryptedParams(encryptedParams);
        // Signed last, once every field including the encrypted body and DH public key is set, and
        // keyed with the stored CMP token. An empty signature fails with 100007.
        String sig = request.computeSignature(CmpUtil.getCmpToken(getUserCredential()));
        if (StringUtil.isNullOrEmpty(sig)) {
            logger.warn("Failed to sign transaction request.");
            this.status = 100007;
            return null;
        }
        request.setSignature(sig);
        // Replaces the caller's request inside trans, so trans is modified by this call.
        trans.setCmpRequest(request);

        logger.trace("Has credential for user: {}", getUserCredential() == null ? null : getUserCredential().getUserId());
        CmpServiceResult.CmpTransResult ret = super.getResult(trans, resultClass);
        // A result without cmpResult is returned as null, never as an undecrypted result.
        if (ret != null && ret.cmpResult != null) {
            logger.debug("Has raw cmpResult: {}", JsonUtil.toJsonString(ret.cmpResult));
            //decrypt result
            if (ret.cmpResult != null) {
                try {
                    // Decrypts in place. On failure the whole result is dropped and the status is
                    // 1012.
                    ret.cmpResult = CryptoEngine.decrypt(CmpUtil.getCmpKey(getUserCredential()), ret.cmpResult);
                    logger.debug("Has decrypted cmpResult: {}", JsonUtil.toJsonString(ret.cmpResult));
                } catch (CryptoEngine.CryptoEngineException e) {
                    logger.warn("Failed to decrypt cmp result.");
                    this.status = 1012;
                    return null;
                }
            }
            return (T) ret;
        } else {
            return null;
        }
    }
}
