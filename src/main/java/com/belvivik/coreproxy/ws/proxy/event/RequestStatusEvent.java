/*
 * Carries a free-text status message about a request. EventSource delivers it only to
 * RequestStatusChangeListener subclasses.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public class RequestStatusEvent extends ProxyEvent {
    private String statusMessage = null;
    
    public RequestStatusEvent(Object sender, String statusMessage) {
        super(sender);
        
        this.statusMessage = statusMessage;
    }

    public String getStatusMessage() {
        return statusMessage;
    }
}
