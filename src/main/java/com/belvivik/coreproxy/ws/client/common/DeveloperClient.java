/*
 * Wraps the developer service calls for query, count, create and status update. Each call builds a
 * typed request object, sends it through the inherited getResult and unwraps the matching result
 * type. Failures show up two ways: the method returns null or false, and the inherited status
 * field holds a code, set here to 100002 whenever a required argument is missing. getCount and
 * list share the same Query request; getCount differs only in clearing paging first and reading
 * the total.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.enumeration.DeveloperStatus;
import com.belvivik.common.enumeration.DeveloperType;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DeveloperCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.DeveloperInfo;
import com.belvivik.coreproxy.ws.parameter.common.DeveloperServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.DeveloperServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

public class DeveloperClient extends AuthenticatedServiceClient implements Queriable<DeveloperInfo, DeveloperCriteria> {

    public DeveloperClient() {}

    public DeveloperClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    @Override
    public Long getCount(DeveloperCriteria criteria) {
        if(criteria == null) {
            status = 100002;
            return null;
        }
        // The caller's paging is saved so it can be put back after the count query. For offset 20
        // and limit 10, the request goes out with 0 and 0, and the criteria is restored to 20 and
        // 10 before returning. If getResult throws, the restore steps are skipped.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        DeveloperServiceRequest.Query request = new DeveloperServiceRequest.Query();
        request.setCriteria(criteria);

        DeveloperServiceResult.Query result = getResult(request, DeveloperServiceResult.Query.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        if(result == null) return null;
        return result.total;
    }

    @Override
    public List<DeveloperInfo> list(DeveloperCriteria criteria) {
        if(criteria == null) {
            status = 100002;
            return null;
        }
        DeveloperServiceRequest.Query request = new DeveloperServiceRequest.Query();
        request.setCriteria(criteria);
        DeveloperServiceResult.Query result = getResult(request, DeveloperServiceResult.Query.class);
        // A reply without an info list is treated the same as no reply at all, while an empty list
        // is passed through as is.
        if(result == null || result.info == null) return null;
        return result.info;
    }

    public DeveloperInfo create(DeveloperType type) {
        if(type == null) {
            status = 100002;
            return null;
        }
        DeveloperServiceRequest.Create request = new DeveloperServiceRequest.Create();
        request.setType(type);
        DeveloperServiceResult.Create result = getResult(request, DeveloperServiceResult.Create.class);
        if(result == null) return null;
        return result.info;
    }

    public boolean update(DeveloperInfo info) {
        if(info == null) {
            status = 100002;
            return false;
        }
        // Only the id and status of the info are sent; any other fields on it are ignored.
        return update(info.getId(), info.getStatus());
    }

    public boolean update(String id, DeveloperStatus status) {
        if(StringUtil.isNullOrEmpty(id) || status == null) {
            // The parameter named status shadows the inherited field, so the field must be written
            // through this.
            this.status = 100002;
            return false;
        }
        DeveloperServiceRequest.Update request = new DeveloperServiceRequest.Update();
        request.setId(id);
        request.setStatus(status);

        DeveloperServiceResult.Update result = getResult(request, DeveloperServiceResult.Update.class);
        if(result == null) return false;

        return result.status == 0;
    }
}
