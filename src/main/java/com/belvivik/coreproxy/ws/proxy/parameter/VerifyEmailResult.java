/*
 * Result of email verification, carrying only the inherited status and request id.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class VerifyEmailResult extends ServiceProxyResult {

}
