/*
 * Queries stored PIN records and updates the PIN through the shared getResult call of its base
 * client. It follows the same pattern as the gateway client: arguments are checked first, status
 * 100002 is set on bad input, and each method sends one request and unwraps the typed result.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.ws.criteria.CmpPinCriteria;
import com.belvivik.cmpproxy.ws.data.CmpUserPinInfo;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpPinServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpPinServiceResult;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CmpPinClient extends CmpServiceClient implements Queriable<CmpUserPinInfo, CmpPinCriteria> {

    private static final Logger logger = LogManager.getLogger(CmpPinClient.class);
    /**
     * This constructor passes no manager to the base class.
     */
    public CmpPinClient() { }
    public CmpPinClient(CoreServiceProxyManager manager) {

        super(manager);
    }

    @Override
    public Long getCount(CmpPinCriteria criteria) {

        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }

        // The offset and limit are saved, set to 0 for the count, and restored afterwards, so the
        // caller's criteria object comes back unchanged.
        Integer offset = criteria.getOffset();
        Integer limit  = criteria.getLimit();

        criteria.setOffset(0);
        criteria.setLimit(0);

        CmpPinServiceRequest.Query request = new CmpPinServiceRequest.Query();
        request.setCriteria(criteria);

        CmpPinServiceResult.Query result = getResult(request, CmpPinServiceResult.Query.class);

        criteria.setOffset(offset);
        criteria.setLimit(limit);

        return (result == null)? null : result.total;
    }

    @Override
    public List<CmpUserPinInfo> list(CmpPinCriteria criteria) {

        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }
        CmpPinServiceRequest.Query request = new CmpPinServiceRequest.Query();
        request.setCriteria(criteria);

        CmpPinServiceResult.Query result = getResult(request, CmpPinServiceResult.Query.class);
        return (result == null)? null : result.info;
    }


    /**
     * The request carries only the new PIN. Success requires a result whose own status is 0.
     */
    public boolean updatePin(String pin) {

        if (StringUtil.isNullOrEmpty(pin)) {
            logger.warn("PIN cannot be empty");
            this.status = 100002;
            return false;
        }
        CmpPinServiceRequest.Update request = new CmpPinServiceRequest.Update();
        request.setPin(pin);

        CmpPinServiceResult.Update result = getResult(request, CmpPinServiceResult.Update.class);
        return (result != null && result.status == 0);
    }
}
