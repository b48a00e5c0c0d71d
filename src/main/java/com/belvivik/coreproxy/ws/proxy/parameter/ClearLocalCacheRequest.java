/*
 * Request to clear the local cache; it takes no parameters of its own.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ClearLocalCacheRequest extends ServiceProxyRequest {

}
