/*
 * Result of a forgot-password call, carrying only the inherited status and request id.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ForgotPasswordResult extends ServiceProxyResult {
}
