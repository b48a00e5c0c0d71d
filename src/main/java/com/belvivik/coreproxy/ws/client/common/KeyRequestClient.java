/*
 * Client for key requests: it counts and lists them, sends new ones, and changes their status,
 * with cancel and reject as fixed-status shortcuts. The listing reply carries the requests plus
 * separate maps of users and profiles keyed by id, which list joins onto each request before
 * returning it. The typed overloads turn enums into strings with StringUtil.getString and the
 * parameter object into JSON. They then call the string forms, which uppercase the type or status
 * before sending.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.data.KeyRequestParam;
import com.belvivik.common.enumeration.KeyRequestStatus;
import com.belvivik.common.enumeration.KeyRequestType;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.KeyRequestCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.KeyRequestInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.common.KeyServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.KeyServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KeyRequestClient extends AuthenticatedServiceClient implements Queriable<KeyRequestInfo, KeyRequestCriteria> {
    private static final Logger logger = LogManager.getLogger(KeyRequestClient.class);

    public KeyRequestClient() {}

    public KeyRequestClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    @Override
    public Long getCount(KeyRequestCriteria criteria) {
        if(criteria == null) {
            status = 100002;
            return null;
        }
        // Paging is cleared for the count request and restored afterwards. For offset 10 and limit
        // 5, the service sees 0 and 0, and the criteria ends at 10 and 5 again.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        KeyServiceRequest.QueryKeyRequest request = new KeyServiceRequest.QueryKeyRequest();
        request.setCriteria(criteria);

        KeyServiceResult.QueryKeyRequest result = getResult(request, KeyServiceResult.QueryKeyRequest.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        return result == null ? null : result.total;
    }

    @Override
    public List<KeyRequestInfo> list(KeyRequestCriteria criteria) {
        KeyServiceRequest.QueryKeyRequest request = new KeyServiceRequest.QueryKeyRequest();
        request.setCriteria(criteria);

        KeyServiceResult.QueryKeyRequest result = getResult(request, KeyServiceResult.QueryKeyRequest.class);
        // Unlike getCount, this also treats a reply with a non-zero status as no result.
        if(result == null || result.status != 0) return null;
        if(result.users != null) {
            // Requestor and responder are looked up by id in the users map; an id missing from the
            // map leaves that side null.
            for(KeyRequestInfo k : result.list) {
                k.setRequestor(result.users.get(k.getRequestorId()));
                k.setResponder(result.users.get(k.getResponderId()));
            }

            // Profiles are set on the user objects themselves, so every request that shares a user
            // sees the same profile.
            if(result.profiles != null)
                for(UserInfo info : result.users.values()) info.setProfile(result.profiles.get(info.getId()));
        }

        return result.list;
    }

    public String send(KeyRequestType type, KeyRequestParam param) {
        return send(StringUtil.getString(type), JsonUtil.toJsonString(param));
    }

    public String send(String type, String params) {
        if(StringUtil.isNullOrEmpty(type) || params == null) {
            logger.warn("Type and parameters cannot be null.");
            status = 100002;
            return null;
        }
        KeyServiceRequest.RequestKey request = new KeyServiceRequest.RequestKey();
        // Uppercasing lets callers pass the type in any letter case.
        request.setType(type.toUpperCase());
        request.setParams(params);

        KeyServiceResult.RequestKey result = getResult(request, KeyServiceResult.RequestKey.class);
        return result == null ? null : result.id;
    }

    /**
     * Here status is a parameter that shadows the inherited field; it is only converted and passed
     * on.
     */
    public boolean update(String id, KeyRequestStatus status, String reference) {
        return update(id, StringUtil.getString(status), reference);
    }

    public boolean update(String id, String newStatus, String reference) {
        // reference is not checked and may be null, as cancel and reject pass it.
        if(StringUtil.isNullOrEmpty(id) || StringUtil.isNullOrEmpty(newStatus)) {
            status = 100002;
            return false;
        }
        KeyServiceRequest.UpdateKeyRequest request = new KeyServiceRequest.UpdateKeyRequest();
        request.setKeyRequestId(id);
        request.setStatus(newStatus.toUpperCase()); //REJECTED, CANCELLED
        request.setReference(reference);

        KeyServiceResult.UpdateKeyRequest result = getResult(request, KeyServiceResult.UpdateKeyRequest.class);

        return (result != null && result.status == 0);
    }

    public boolean cancel(String id) {
        return update(id, KeyRequestStatus.CANCELLED, null);
    }

    public boolean reject(String id) {
        return update(id, KeyRequestStatus.REJECTED, null);
    }
}
