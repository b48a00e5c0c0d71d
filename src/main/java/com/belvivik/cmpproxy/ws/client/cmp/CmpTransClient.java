package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.ws.cmp.params.CmpRequest;
import com.belvivik.cmpcommon.ws.cmp.params.CmpResult;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

/**
 * CMP transaction client class for all general CMP transactions.
 */
public class CmpTransClient extends CmpServiceClient {

    public CmpTransClient() {
        super();
    }

    public CmpTransClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Executes a general transactional CMP operation.
     *
     * @param <T>         CMP result class.
     * @param request     CMP request object.
     * @param classResult CMP result class.
     *
     * @return CMP result.
     */
    public <T extends CmpResult> T doTransaction(CmpRequest request, Class<T> classResult) {
        if (request == null) {
            this.status = 100002;
            return null;
        }
        CmpServiceRequest.CmpTrans req = new CmpServiceRequest.CmpTrans();
        req.setCmpRequest(request);
        CmpServiceResult.CmpTransResult ret = getCmpTransResult(req, CmpServiceResult.CmpTransResult.class);
        if (ret == null) {
            return null;
        }
        return (T) ret.getTransResult(classResult);
    }

}
