/*
 * Records one proxy status transition as its old and new ProxyStatus values, set at construction.
 * EventSource delivers it only to ProxyStatusChangeListener subclasses.
 */
package com.belvivik.coreproxy.ws.proxy.event;

import com.belvivik.coreproxy.ws.proxy.ProxyStatus;

public class ProxyStatusEvent extends ProxyEvent {
    private ProxyStatus oldStatus = null;
    private ProxyStatus newStatus = null;
    
    public ProxyStatusEvent(Object sender, ProxyStatus oldStatus, ProxyStatus newStatus) {
        super(sender);
        
        this.oldStatus = oldStatus;
        this.newStatus = newStatus;
    }

    public ProxyStatus getOldStatus() {
        return oldStatus;
    }

    public ProxyStatus getNewStatus() {
        return newStatus;
    }
}
