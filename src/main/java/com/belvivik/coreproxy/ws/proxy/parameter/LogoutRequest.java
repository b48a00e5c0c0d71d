/*
 * Request to log out, with no parameters of its own.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class LogoutRequest extends ServiceProxyRequest {

}
