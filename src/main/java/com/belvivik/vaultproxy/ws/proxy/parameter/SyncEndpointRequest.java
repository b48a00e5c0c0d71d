/*
 * Request to sync one endpoint, identified by endpointId. isValid applies the base request checks
 * first and then rejects a null or empty endpointId, logging a warning.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncEndpointRequest extends ServiceProxyRequest
{
    private static final Logger logger = LogManager.getLogger(SyncEndpointRequest.class);
    
    private String endpointId;

    @Override
    public boolean isValid()
    {
        // A failing base check returns false without any warning from this class.
        if (!super.isValid())
        {
            return false;
        }
        if (StringUtil.isNullOrEmpty(endpointId))
        {
            logger.warn("Endpoint ID cannot be null/empty");
            return false;
        }
        return true;
    }

    public SyncEndpointRequest()
    {
        
    }

    public String getEndpointId()
    {
        return this.endpointId;
    }
    
    public void setEndpointId(String endpointId)
    {
        this.endpointId = endpointId;
    }
}
