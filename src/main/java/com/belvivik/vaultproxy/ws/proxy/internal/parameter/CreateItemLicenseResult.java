/*
 * Adds no state; all fields come from ServiceProxyResult.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class CreateItemLicenseResult extends ServiceProxyResult {
}
