/*
 * Holds three progress counters fixed at construction: eventCompleted, progress and total.
 * EventSource delivers it only to ProgressChangeListener subclasses. The code enforces no relation
 * among the counts.
 */
package com.belvivik.coreproxy.ws.proxy.event;

public class ProgressChangeEvent extends ProxyEvent {
    private long eventCompleted = 0;
    private long progress = 0;
    private long total = 0;
    
    public ProgressChangeEvent(Object sender, long eventCompleted, long progress, long total) {
        super(sender);
        
        this.eventCompleted = eventCompleted;
        this.progress = progress;
        this.total = total;
    }

    public long getEventCompleted() {
        return eventCompleted;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }
}
