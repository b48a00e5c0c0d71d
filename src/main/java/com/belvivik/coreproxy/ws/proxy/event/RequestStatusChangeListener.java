/*
 * Lets a subclass receive only request status events: handle ignores null and other event types,
 * and casts the rest for onRequestStatusChange.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public abstract class RequestStatusChangeListener implements ProxyEventListener {
    public abstract void onRequestStatusChange(RequestStatusEvent event);
    
    @Override
    public void handle(ProxyEvent event) {
        if (event != null) {
            if (event instanceof RequestStatusEvent) {
                onRequestStatusChange((RequestStatusEvent)event);
            }
        }
    }
}
