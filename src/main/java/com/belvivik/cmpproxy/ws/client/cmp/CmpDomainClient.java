/*
 * Domain records are counted, listed, created, updated and removed by wrapping the arguments in
 * typed request objects, passing each to the inherited getResult with the matching result class,
 * and unpacking that result. Bad arguments are caught before any request is built: the method logs
 * a warning, sets the inherited status field to 100002 and returns null or false. getCount changes
 * the caller's criteria for the length of the call and sets it back before returning.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.enumeration.CmpDomainStatus;
import com.belvivik.cmpcommon.ws.criteria.CmpDomainCriteria;
import com.belvivik.cmpproxy.ws.data.CmpDomainInfo;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpDomainServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpDomainServiceResult;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmpDomainClient extends CmpServiceClient implements Queriable<CmpDomainInfo, CmpDomainCriteria> {

    private static final Logger logger = LogManager.getLogger(CmpDomainClient.class);

    @Override
    public Long getCount(@NotNull CmpDomainCriteria criteria) {

        // The null check runs here in the code, so a null criteria returns null instead of a
        // count.
        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }
        // The caller's paging values are saved because the same criteria object is changed below
        // and must come back as it was.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();

        // The count query goes out with offset and limit both 0, and only result.total is read
        // from the reply.
        criteria.setOffset(0);
        criteria.setLimit(0);

        CmpDomainServiceRequest.Query request = new CmpDomainServiceRequest.Query();
        request.setCriteria(criteria);

        CmpDomainServiceResult.Query result = getResult(request, CmpDomainServiceResult.Query.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        // A null result gives the caller null rather than 0.
        return (result == null)? null : result.total;
    }

    @Override
    public List<CmpDomainInfo> list(@NotNull CmpDomainCriteria criteria) {

        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }
        CmpDomainServiceRequest.Query request = new CmpDomainServiceRequest.Query();
        // Unlike getCount, the criteria is sent as is, so the caller's offset and limit apply to
        // the returned list.
        request.setCriteria(criteria);

        CmpDomainServiceResult.Query result = getResult(request, CmpDomainServiceResult.Query.class);
        return (result == null)? null : result.info;
    }

    public CmpDomainInfo create(@NotNull String domain, @NotNull String companyId) {

        // A domain of only spaces, such as "  ", counts as empty and is rejected.
        if (StringUtil.isNullOrWhiteSpace(domain) ||StringUtil.isNullOrWhiteSpace(companyId)) {
            logger.warn("domain and company id cannot be empty.");
            this.status = 100002;
            return null;
        }

        CmpDomainServiceRequest.Create request = new CmpDomainServiceRequest.Create();
        request.setDomain(domain);
        request.setCompanyId(companyId);

        CmpDomainServiceResult.Create result = getResult(request, CmpDomainServiceResult.Create.class);
        return (result == null)? null : result.info;
    }

    public boolean update(@NotNull String id, String domain, String companyId, CmpDomainStatus status) {

        // The id is required, plus at least one of status, domain or companyId; id "d1" with the
        // other three all null or blank is rejected.
        if (StringUtil.isNullOrWhiteSpace(id) || (status == null && StringUtil.isNullOrWhiteSpace(domain) && StringUtil.isNullOrWhiteSpace(companyId))) {
            logger.warn("ID cannot empty, status/domain/companyId must not be all empty.");
            this.status = 100002;
            return false;
        }

        CmpDomainServiceRequest.Update request = new CmpDomainServiceRequest.Update();
        request.setId(id);
        request.setDomain(domain);
        request.setCompanyId(companyId);
        request.setStatus(StringUtil.getString(status));

        CmpDomainServiceResult.Update result = getResult(request, CmpDomainServiceResult.Update.class);

        // This is the status field of the reply, not this.status; the update succeeds only when a
        // reply came back with status 0.
        return (result != null && result.status == 0);
    }

    public boolean remove(@NotNull String id) {

        if (StringUtil.isNullOrWhiteSpace(id)) {
            logger.warn("ID cannot be empty.");
            this.status = 100002;
            return false;
        }

        CmpDomainServiceRequest.Remove request = new CmpDomainServiceRequest.Remove();
        request.setId(id);

        CmpDomainServiceResult.Remove result = getResult(request, CmpDomainServiceResult.Remove.class);

        // Same success rule as update: a non-null reply whose status is 0.
        return (result != null && result.status == 0);
    }
}
