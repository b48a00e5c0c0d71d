/*
 * Result of a logout, carrying only the inherited status and request id.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class LogoutResult extends ServiceProxyResult {

}
