/*
 * Request for local cache usage, with no parameters of its own.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class GetLocalCacheUsageRequest extends ServiceProxyRequest {

}
