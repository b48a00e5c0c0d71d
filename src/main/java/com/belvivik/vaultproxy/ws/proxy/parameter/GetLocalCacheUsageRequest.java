package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

/**
 * The proxy request parameter to retrieve local cache usage.
 */
public class GetLocalCacheUsageRequest extends ServiceProxyRequest 
{
}
