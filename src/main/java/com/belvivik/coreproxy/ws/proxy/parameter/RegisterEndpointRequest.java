/*
 * Endpoint registration request with no fields beyond the inherited request data.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class RegisterEndpointRequest extends ServiceProxyRequest {
}
