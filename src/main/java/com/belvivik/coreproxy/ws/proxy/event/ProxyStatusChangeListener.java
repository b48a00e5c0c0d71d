/*
 * Lets a subclass receive only proxy status events: handle ignores null and other event types, and
 * casts the rest for onProxyStatusChange.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public abstract class ProxyStatusChangeListener implements ProxyEventListener {
    public abstract void onProxyStatusChange(ProxyStatusEvent evt);
    
    @Override
    public void handle(ProxyEvent event) {
        if (event != null) {
            if (event instanceof ProxyStatusEvent) {
                onProxyStatusChange((ProxyStatusEvent)event);
            }
        }
    }
}
