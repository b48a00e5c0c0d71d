/*
 * Sends gateway query, create, update and remove requests through the shared getResult call of its
 * base client and unwraps the typed result. Every method checks its arguments first, sets status
 * 100002 and returns null or false when they are missing, and otherwise makes one request.
 * getCount reuses the caller's criteria object with paging zeroed and then puts the paging back.
 * getBaseInfo is built on list with a fixed code.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.config.CmpGatewayConfig;
import com.belvivik.cmpcommon.enumeration.CmpGatewayStatus;
import com.belvivik.cmpcommon.ws.criteria.CmpGatewayCriteria;
import com.belvivik.cmpproxy.ws.data.CmpGatewayInfo;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpGatewayServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpGatewayServiceResult;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmpGatewayClient extends CmpServiceClient implements Queriable<CmpGatewayInfo, CmpGatewayCriteria> {
    private static final Logger logger = LogManager.getLogger(CmpGatewayClient.class);

    @Override
    public Long getCount(CmpGatewayCriteria criteria) {

        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }

        // The caller's offset and limit are saved so that the query can run with 0/0 and the same
        // criteria object is left as it was afterwards.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        CmpGatewayServiceRequest.Query request = new CmpGatewayServiceRequest.Query();
        request.setCriteria(criteria);

        CmpGatewayServiceResult.Query result = getResult(request, CmpGatewayServiceResult.Query.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        // A null result from getResult returns null, which the caller must tell apart from a count
        // of 0.
        return (result == null)? null : result.total;
    }

    @Override
    public List<CmpGatewayInfo> list(CmpGatewayCriteria criteria) {

        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }
        CmpGatewayServiceRequest.Query request = new CmpGatewayServiceRequest.Query();
        request.setCriteria(criteria);

        CmpGatewayServiceResult.Query result = getResult(request, CmpGatewayServiceResult.Query.class);
        return (result == null)? null : result.info;
    }

    public CmpGatewayInfo getBaseInfo() {

        CmpGatewayCriteria criteria = new CmpGatewayCriteria();
        // Looks up the gateway whose code is "base", asking for at most one row, and returns the
        // first entry of the list.
        criteria.setCode("base");
        criteria.setOffset(0);
        criteria.setLimit(1);

        return ListUtil.firstOf(list(criteria));
    }

    public CmpGatewayInfo create(String code, String companyId, CmpGatewayConfig config) {

        // Only code and config are required, and companyId is passed on even when it is null.
        if (StringUtil.isNullOrEmpty(code) || config == null) {
            logger.warn("Gateway code and config cannot be empty.");
            this.status = 100002;
            return null;
        }

        CmpGatewayServiceRequest.Create request = new CmpGatewayServiceRequest.Create();
        request.setCode(code);
        request.setCompanyId(companyId);
        request.setGatewayConfig(config);

        CmpGatewayServiceResult.Create result = getResult(request, CmpGatewayServiceResult.Create.class);
        return (result == null)? null : result.info;
    }

    public boolean update(String gateway, CmpGatewayStatus status, CmpGatewayConfig config) {

        // At least one of status and config must be given, so a status change with a null config
        // passes this check.
        if (StringUtil.isNullOrEmpty(gateway) || (status == null && config == null)) {
            logger.warn("Gateway cannot empty, status/config must not be both empty.");
            this.status = 100002;
            return false;
        }

        CmpGatewayServiceRequest.Update request = new CmpGatewayServiceRequest.Update();
        request.setGateway(gateway);
        // The enum is sent as a String, converted by StringUtil.getString.
        request.setStatus(StringUtil.getString(status));
        request.setGatewayConfig(config);
        CmpGatewayServiceResult.Update result = getResult(request, CmpGatewayServiceResult.Update.class);

        // Here result.status is the response's own field, not this client's status; success needs
        // a result and a 0 there.
        return (result != null && result.status == 0);
    }

    public boolean remove(String gateway) {

        if (StringUtil.isNullOrEmpty(gateway)) {
            logger.warn("Gateway cannot be empty.");
            this.status = 100002;
            return false;
        }

        CmpGatewayServiceRequest.Remove request = new CmpGatewayServiceRequest.Remove();
        request.setGateway(gateway);

        CmpGatewayServiceResult.Remove result = getResult(request, CmpGatewayServiceResult.Remove.class);

        return (result != null && result.status == 0);
    }
}
