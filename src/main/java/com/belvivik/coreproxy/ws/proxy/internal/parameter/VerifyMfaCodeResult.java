/*
 * Result of MFA code verification, carrying only the inherited status and request id.
 */
package com.belvivik.coreproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class VerifyMfaCodeResult extends ServiceProxyResult {

}
