/*
 * Client for endpoint records: it counts and lists them by criteria, creates and updates them from
 * an EndpointInfo, and revokes a batch by id. The two-argument create and update run a Validator
 * over the info first. They call the service only when it finds no errors, and otherwise copy the
 * errors into the caller's messages list. Dates on the info are sent as epoch milliseconds, with 0
 * standing for an absent date. Results come back as return values and through the inherited status
 * field, which the one-argument create returns directly.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.validator.Validator;
import com.belvivik.common.ws.criteria.EndpointCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.coreproxy.ws.parameter.common.EndpointServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.EndpointServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

public class EndpointClient extends AuthenticatedServiceClient implements Queriable<EndpointInfo, EndpointCriteria> {

    public EndpointClient() {}

    public EndpointClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    @Override
    public Long getCount(EndpointCriteria criteria) {
        if(criteria == null) {
            status = 100002;
            return null;
        }
        // Paging is saved, zeroed for the count request and restored afterwards, so the caller's
        // criteria ends with the same offset and limit it came in with.
        Integer limit = criteria.getLimit();
        Integer offset = criteria.getOffset();

        criteria.setOffset(0);
        criteria.setLimit(0);

        EndpointServiceRequest.Query request = new EndpointServiceRequest.Query();
        request.setCriteria(criteria);

        EndpointServiceResult.Query result = getResult(request, EndpointServiceResult.Query.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        return result == null ? null : result.total;
    }

    @Override
    public List<EndpointInfo> list(EndpointCriteria criteria) {
        if(criteria == null) {
            status = 100002;
            return null;
        }
        EndpointServiceRequest.Query request = new EndpointServiceRequest.Query();
        request.setCriteria(criteria);

        EndpointServiceResult.Query result = getResult(request, EndpointServiceResult.Query.class);
        if(result == null || result.list == null) return null;
        // merge is run on the reply before its list is handed back, and is reached only when the
        // list is non-null.
        result.merge();
        return result.list;
    }

    public int create(EndpointInfo info, List<Integer> messages) {
        if(info == null) return 100002;
        Validator validator = new Validator();
        // The check yields a list of problems. A null list is answered with 100002. A non-empty
        // list has its entries appended to messages and is answered with 10000. An empty list lets
        // the request go ahead.
        List errors = validator.check(info);
        if(errors == null) return 100002;
        if(errors.size() > 0) {
            messages.addAll(errors);
            return 10000;
        }
        // The returned code is discarded because it is the same status field that is read on the
        // next line.
        create(info);
        return status;
    }

    public int create(EndpointInfo info){
        if(info == null) {
            status = 100002;
            return status;
        }
        EndpointServiceRequest.Create request = new EndpointServiceRequest.Create();
        request.setAssetTag(info.getAssetTag());
        request.setCircle(info.getCircleId());
        request.setDescription(info.getDescription());
        // A null expiry is sent as 0; otherwise Date.getTime gives milliseconds since the epoch,
        // and the same rule applies to validFrom.
        request.setExpiry(info.getExpiry() == null ? 0 : info.getExpiry().getTime());
        request.setKey(info.getEndpointKey());
        request.setType(info.getEndpointType());
        request.setValidFrom(info.getValidFrom() == null ? 0 : info.getValidFrom().getTime());

        EndpointServiceResult.Create result = getResult(request, EndpointServiceResult.Create.class);
        // The generated id and the service's endpoint status are written back into the caller's
        // info only when the service reports 0. The return value is the status field either way.
        if(result != null && result.status == 0) {
            info.setId(result.id);
            info.setStatus(result.epstatus);
        }
        return status;
    }

    public int update(EndpointInfo info, List<Integer> messages) {
        if(info == null) return 100002;
        Validator validator = new Validator();
        List errors = validator.check(info);
        if(errors == null) return 100002;
        if(errors.size() > 0) {
            messages.addAll(errors);
            return 10000;
        }
        // update(info) reports success as a boolean, but this overload returns the status field
        // instead.
        update(info);
        return status;
    }

    public boolean update(EndpointInfo info) {
        if(info == null) {
            status = 100002;
            return false;
        }
        EndpointServiceRequest.Update request = new EndpointServiceRequest.Update();
        request.setId(info.getId());
        request.setAssetTag(info.getAssetTag());
        request.setCircle(info.getCircleId());
        request.setDescription(info.getDescription());
        request.setExpiry(info.getExpiry() == null ? 0 : info.getExpiry().getTime());
        request.setKey(info.getEndpointKey());
        request.setType(info.getEndpointType());
        request.setValidFrom(info.getValidFrom() == null ? 0 : info.getValidFrom().getTime());
        // Unlike create, the update request also carries the id and the status already on the
        // info.
        request.setStatus(info.getStatus());

        EndpointServiceResult.Update result = getResult(request, EndpointServiceResult.Update.class);
        if(result == null) return false;
        return result.status == 0;
    }

    public int revoke(List<String> list, List<Integer> messages) {
        if(list == null || list.isEmpty()) {
            status = 100002;
            return status;
        }
        EndpointServiceRequest.Delete request = new EndpointServiceRequest.Delete();
        request.setList(list);

        EndpointServiceResult.Delete result = getResult(request, EndpointServiceResult.Delete.class);
        // There are three outcomes. No reply returns the status field, and a non-zero service
        // status is returned as is. On 0, the per-item results are appended to messages and 0 is
        // returned.
        if(result == null) return status;
        if(result.status != 0) return result.status;
        if(result.results != null) messages.addAll(result.results);
        return 0;
    }
}
