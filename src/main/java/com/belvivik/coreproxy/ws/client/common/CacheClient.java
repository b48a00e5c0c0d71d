/*
 * Stores strings, or objects serialized to JSON, in the core cache and reads them back by the
 * access code that the store returns. Every set overload ends in set(String, Integer), which
 * converts nothing further and sends the text with an optional validity. The typed get overloads
 * fetch the raw string through get(String) and parse it with JsonUtil. Requests go through the
 * authenticated client, so each call needs a session from the manager.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.parameter.common.CacheServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.CacheServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.fasterxml.jackson.core.type.TypeReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CacheClient extends AuthenticatedServiceClient {

    private static final Logger logger = LogManager.getLogger(CacheClient.class);

    public CacheClient() {
    }

    public CacheClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Java picks this overload for arguments whose static type is String, so the text is stored as
     * given; a String held in an Object-typed variable goes to set(Object) and is JSON-encoded
     * instead.
     */
    public String set(String item) {
        return set(item, null);
    }

    public String set(Object item) {
        return set(item, null);
    }

    public String set(Object item, Integer validity) {
        return set(JsonUtil.toJsonString(item), validity);
    }

    /**
     * A null item fails before any request. A null validity is set on the request unchanged. The
     * access code from the reply is returned, or null when no reply is parsed.
     */
    public String set(String item, Integer validity) {
        if (item == null) {
            logger.warn("No object.");
            status = 100002;
            return null;
        }
        CacheServiceRequest.Create req = new CacheServiceRequest.Create();
        req.setObject(item);
        req.setValidity(validity);
        CacheServiceResult.Create res = getResult(req, CacheServiceResult.Create.class);
        return res == null ? null : res.accessCode;
    }

    /**
     * Both typed gets reject an empty access code or a missing type before any request, then parse
     * the string returned by get(String).
     */
    public <T> T get(String accessCode, Class<T> clazz) {

        if (StringUtil.isNullOrEmpty(accessCode) || clazz == null) {
            logger.warn("No access code or object type.");
            status = 100002;
            return null;
        }

        return JsonUtil.forJsonString(get(accessCode), clazz);
    }

    public <T> T get(String accessCode, TypeReference<T> reference) {

        if (StringUtil.isNullOrEmpty(accessCode) || reference == null) {
            logger.warn("No access code or object type reference.");
            status = 100002;
            return null;
        }

        return JsonUtil.forJsonString(get(accessCode), reference);
    }

    /**
     * Returns the stored string exactly as the reply carries it, or null for an empty code or no
     * reply.
     */
    public String get(String accessCode) {

        if (StringUtil.isNullOrEmpty(accessCode)) {
            logger.warn("No access code.");
            status = 100002;
            return null;
        }

        CacheServiceRequest.Read req = new CacheServiceRequest.Read();
        req.setAccessCode(accessCode);

        CacheServiceResult.Read res = getResult(req, CacheServiceResult.Read.class);

        return res == null ? null : res.object;
    }

}
