/*
 * Base of every proxy event: records the sender and stamps the creation time when constructed. The
 * sender can be replaced later through setSender; the timestamp has no setter.
 */
package com.belvivik.coreproxy.ws.proxy.event;

import java.util.Date;

public class ProxyEvent {
    protected Object sender;
    protected Date created;
    
    public ProxyEvent(Object sender) {
        this.sender = sender;
        this.created = new Date();
    }

    public Object getSender() {
        return sender;
    }

    public void setSender(Object sender) {
        this.sender = sender;
    }
    
    public Date getCreated() {
        return created;
    }
}
