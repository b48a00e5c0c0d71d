/*
 * Lets a subclass receive only progress events: handle ignores null and other event types, and
 * casts the rest for onProgressChange.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public abstract class ProgressChangeListener implements ProxyEventListener {
    public abstract void onProgressChange(ProgressChangeEvent event);
    
    @Override
    public void handle(ProxyEvent event) {
        if (event != null) {
            if (event instanceof ProgressChangeEvent) {
                onProgressChange((ProgressChangeEvent)event);
            }
        }
    }
}
