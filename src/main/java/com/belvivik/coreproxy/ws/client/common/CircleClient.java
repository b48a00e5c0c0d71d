/*
 * Lists, counts, creates, updates and deletes circles through the circle service using
 * authenticated requests. Create and update can validate locally: when the caller passes a list,
 * Validator errors are appended to it and the call returns without a request, and without a list
 * the data goes straight to the service. getCount sends the caller's criteria with paging zeroed,
 * reads only the reply's total, and restores the paging afterwards.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.validator.Validator;
import com.belvivik.common.ws.criteria.CircleCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.parameter.common.CircleServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.CircleServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

public class CircleClient extends AuthenticatedServiceClient implements Queriable<CircleInfo, CircleCriteria> {

    public CircleClient() {
    }

    public CircleClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    @Override
    public Long getCount(CircleCriteria crit) {

        if (crit == null) {
            status = 100002;
            return null;
        }

        Integer off = crit.getOffset();
        Integer lim = crit.getLimit();
        // For example, a caller's offset 20 and limit 10 go out as 0 and 0 and are back to 20 and
        // 10 after the call, even when the reply is null.
        crit.setOffset(0);
        crit.setLimit(0);

        CircleServiceRequest.Read req = new CircleServiceRequest.Read();
        req.setCriteria(crit);

        CircleServiceResult.Read res = getResult(req, CircleServiceResult.Read.class);

        crit.setOffset(off);
        crit.setLimit(lim);

        return res == null ? null : res.total;

    }

    @Override
    public List<CircleInfo> list(CircleCriteria crit) {

        if (crit == null) {
            status = 100002;
            return null;
        }

        CircleServiceRequest.Read req = new CircleServiceRequest.Read();
        req.setCriteria(crit);

        CircleServiceResult.Read res = getResult(req, CircleServiceResult.Read.class);

        // Unlike CertificateClient.list, a reply without a list also returns null, before merge is
        // called.
        if (res == null || res.list == null) {
            return null;
        }

        res.merge();

        return res.list;
    }

    public String create(CircleInfo data) {
        return create(data, null);
    }

    /**
     * Validation runs only when validatorErrors is non-null. A null from Validator.check fails
     * with status 100002, and any errors are appended to the caller's list with status 10000;
     * neither case sends a request. Otherwise the new circle id from the reply is written back
     * into data and returned, without checking the reply status.
     */
    public String create(CircleInfo data, List<Integer> validatorErrors) {

        if (data == null) {
            status = 100002;
            return null;
        }

        if (validatorErrors != null) {
            List<Integer> errors = new Validator().check(data);

            if (errors == null) {
                status = 100002;
                return null;
            }

            if (errors.size() > 0) {
                validatorErrors.addAll(errors);
                status = 10000;
                return null;
            }
        }

        CircleServiceRequest.Create req = new CircleServiceRequest.Create();
        req.setInfo(data);

        CircleServiceResult.Create res = this.getResult(req, CircleServiceResult.Create.class);

        if (res == null) {
            return null;
        }

        data.setId(res.circleId);

        return res.circleId;

    }

    public boolean update(CircleInfo data) {
        return update(data, null);
    }

    /**
     * Follows the same validation rule as create; success means a reply with status zero.
     */
    public boolean update(CircleInfo data, List<Integer> validatorErrors) {

        if (data == null) {
            status = 100002;
            return false;
        }

        if (validatorErrors != null) {
            List<Integer> errors = new Validator().check(data);

            if (errors == null) {
                status = 100002;
                return false;
            }

            if (errors.size() > 0) {
                validatorErrors.addAll(errors);
                status = 10000;
                return false;
            }
        }

        CircleServiceRequest.Update req = new CircleServiceRequest.Update();
        req.setInfo(data);

        CircleServiceResult.Update res = getResult(req, CircleServiceResult.Update.class);

        return res == null ? false : (res.status == 0);
    }

    /**
     * A null or empty id fails before any request; success means a reply with status zero.
     */
    public boolean delete(String circleId) {

        if (StringUtil.isNullOrEmpty(circleId)) {
            status = 100002;
            return false;
        }

        CircleServiceRequest.Delete req = new CircleServiceRequest.Delete();
        req.setCircleId(circleId);

        CircleServiceResult.Delete res = getResult(req, CircleServiceResult.Delete.class);

        return res == null ? false : (res.status == 0);
    }

}
