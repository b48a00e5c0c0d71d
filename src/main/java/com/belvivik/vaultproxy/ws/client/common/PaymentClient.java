/*
 * Reaches payments on a remote service through the inherited getResult. Each call wraps its
 * arguments in a PaymentServiceRequest subtype and reads the matching PaymentServiceResult.
 * getCount and list query payments by criteria, requestToken asks for a payment token, and verify
 * and cancel act on one payment by id. Bad arguments are rejected before any request with status
 * set to 100002. The exception is list, which sends whatever criteria it receives.
 */
package com.belvivik.vaultproxy.ws.client.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.PaymentCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.PaymentInfo;
import com.belvivik.vaultproxy.ws.parameter.common.PaymentServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.common.PaymentServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PaymentClient
        extends AuthenticatedServiceClient 
        implements Queriable<PaymentInfo, PaymentCriteria> {
    
    private static final Logger logger 
            = LogManager.getLogger(PaymentClient.class);

    public PaymentClient() {
    }
    
    /**
     * Hands the given CoreServiceProxyManager to the parent, instead of relying on the no-argument
     * parent setup.
     */
    public PaymentClient(CoreServiceProxyManager manager) {
            super(manager);
    }
    
    @Override
    public Long getCount(PaymentCriteria criteria) {
        
        // A null criteria returns null with status 100002, and without logging.
        if (criteria == null) {
            status = 100002;
            return null;
        }
        
        // Paging is saved, zeroed for the request and restored afterwards, so the caller's
        // criteria come back unchanged. For example, offset 40 and limit 20 are sent as 0 and 0,
        // then reset to 40 and 20.
        Integer offset = criteria.getOffset();
        Integer limit = criteria.getLimit();
        
        criteria.setOffset(0);
        criteria.setLimit(0);
        
        PaymentServiceRequest.Query request = 
                new PaymentServiceRequest.Query();
        request.setCriteria(criteria);
        
        PaymentServiceResult.Query result = 
                getResult(request, PaymentServiceResult.Query.class);
        
        criteria.setOffset(offset);
        criteria.setLimit(limit);
        
        // The total is returned whenever a result exists; its status is not checked here, unlike
        // in list.
        return result == null? null : result.total;
    }

    @Override
    public List<PaymentInfo> list(PaymentCriteria criteria) {
        
        // There is no null check in list, so a null criteria goes into the request as is.
        PaymentServiceRequest.Query request = 
                new PaymentServiceRequest.Query();
        request.setCriteria(criteria);
        
        PaymentServiceResult.Query result = 
                getResult(request, PaymentServiceResult.Query.class);
        
        // Payments are returned only for a result with status 0; any other outcome gives null.
        return result != null 
                && result.status == 0?
                result.info : null;
    }
    
    public String requestToken(String user, String product, String details) {
        
        // User and product are required. Details are not checked and are passed through even when
        // null or empty.
        if (StringUtil.isNullOrEmpty(user) 
                || StringUtil.isNullOrEmpty(product)) {
            
            logger.warn("User/product cannot be null/empty.");
            status = 100002;
            return null;
        }
        
        PaymentServiceRequest.RequestToken request = 
                new PaymentServiceRequest.RequestToken();
        
        // The token type is fixed, so callers cannot pick another.
        request.setType("PAYFLOW");
        request.setUser(user);
        request.setProduct(product);
        request.setDetails(details);
        
        PaymentServiceResult.RequestToken result = 
                getResult(request, PaymentServiceResult.RequestToken.class);
        
        // The token is read from any non-null result without checking its status.
        return result == null?
                null : result.token;
    }
    
    public boolean verify(String id) {
        
        // A null or empty id returns false with status 100002, and no request is sent.
        if (StringUtil.isNullOrEmpty(id)) {
            
            logger.warn("ID cannot be null/empty.");
            status = 100002;
            return false;
        }
        
        PaymentServiceRequest.Verify request =
                new PaymentServiceRequest.Verify();
        request.setId(id);
        
        PaymentServiceResult.Verify result = 
                getResult(request, PaymentServiceResult.Verify.class);
        
        // True only for a result with status 0.
        return result != null 
                && result.status == 0;
    }
    
    public boolean cancel(String id) {
        
        if (StringUtil.isNullOrEmpty(id)) {
            
            logger.warn("ID cannot be null/empty.");
            status = 100002;
            return false;
        }
        
        // Cancelling sends a Delete request for the id, and succeeds only on status 0.
        PaymentServiceRequest.Delete request =
                new PaymentServiceRequest.Delete();
        request.setId(id);
        
        PaymentServiceResult.Delete result = 
                getResult(request, PaymentServiceResult.Delete.class);
        
        return result != null 
                && result.status == 0;
    }   
}
