/*
 * Result of resending a verification email, carrying only the inherited status and request id.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ResendVerificationEmailResult extends ServiceProxyResult {

}
