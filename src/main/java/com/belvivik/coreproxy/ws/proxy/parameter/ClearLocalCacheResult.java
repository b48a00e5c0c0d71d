/*
 * Result of clearing the local cache, reporting only the inherited status and request id.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ClearLocalCacheResult extends ServiceProxyResult {

}
