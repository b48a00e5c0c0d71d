/*
 * Callback that EventSource invokes synchronously from fireEvent for each matching event.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public interface ProxyEventListener {
    public void handle(ProxyEvent event);
}
