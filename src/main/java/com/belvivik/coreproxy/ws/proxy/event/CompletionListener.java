/*
 * Lets a subclass receive only completion events: handle ignores null and other event types, and
 * casts the rest for onCompletion.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public abstract class CompletionListener implements ProxyEventListener {
    public abstract void onCompletion(CompletionEvent event);
    
    @Override
    public void handle(ProxyEvent event) {
        if (event != null) {
            if (event instanceof CompletionEvent) {
                onCompletion((CompletionEvent)event);
            }
        }
    }
}
