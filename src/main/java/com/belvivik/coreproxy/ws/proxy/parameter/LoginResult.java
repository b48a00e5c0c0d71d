/*
 * Login result that adds no fields to the inherited result data.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class LoginResult extends ServiceProxyResult {
}
