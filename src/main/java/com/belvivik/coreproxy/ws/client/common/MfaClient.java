/*
 * Wraps three multi-factor operations as authenticated service calls: registering a factor,
 * verifying a code and deregistering. Each method fills one request type, passes it to the
 * inherited getResult with the matching result class, and turns a null result into null or false.
 * Argument errors are reported through the inherited status field, not exceptions.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.mfa.MfaType;
import com.belvivik.coreproxy.ws.parameter.common.MfaServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.MfaServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MfaClient extends AuthenticatedServiceClient
{
    private static final Logger logger = LogManager.getLogger(MfaClient.class);
    
    public MfaClient()
    {
        super();
    }
    
    public MfaClient(CoreServiceProxyManager manager)
    {
        super(manager);
    }
    
    /**
     * Returns the OTP URL from the create result, or null when no result comes back.
     */
    public String register(MfaType type)
    {
        MfaServiceRequest.Create request = new MfaServiceRequest.Create();
        request.setType(type);
        MfaServiceResult.Create result = getResult(request, MfaServiceResult.Create.class);
        
        return result == null ? null : result.otpUrl;
    }
    
    /**
     * A null code is rejected locally with status 100002 and no service call; otherwise success
     * needs a result whose status is 0.
     */
    public boolean verify(Long code)
    {
        if (code == null)
        {
            logger.warn("Verification code cannot be null.");
            status = 100002;
            return false;
        }
        
        MfaServiceRequest.Update request = new MfaServiceRequest.Update();
        request.setCode(code);
        MfaServiceResult.Update result = getResult(request, MfaServiceResult.Update.class);
        
        return result == null ? false : result.status == 0;
    }
    
    /**
     * Delegates with a null user, which is put into the delete request unchanged.
     */
    public boolean deregister()
    {
        return deregister(null);
    }
    
    public boolean deregister(String user)
    {
        MfaServiceRequest.Delete request = new MfaServiceRequest.Delete();
        request.setUser(user);
        MfaServiceResult.Delete result = getResult(request, MfaServiceResult.Delete.class);
        
        return result == null ? false : result.status == 0;
    }
}
