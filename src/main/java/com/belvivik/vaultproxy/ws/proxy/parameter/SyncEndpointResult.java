/*
 * Result of an endpoint sync exposing public success and failure counters, both starting at zero.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class SyncEndpointResult extends ServiceProxyResult
{
    public long successCount = 0;
    public long failureCount = 0;

    public SyncEndpointResult()
    {
        
    }
}
