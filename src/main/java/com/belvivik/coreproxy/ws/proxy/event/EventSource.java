/*
 * Delivers proxy events two ways at once: fireEvent queues each event for threads blocked in
 * getEvent, and also calls matching listeners synchronously on the firing thread. The queue is
 * guarded by eventLock, whose condition is signalled once per event. The listener set is guarded
 * by synchronizing on the set itself. The types map decides which listeners may receive each event
 * class.
 */
package com.belvivik.coreproxy.ws.proxy.event;

import com.belvivik.common.util.CollectionUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EventSource implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(EventSource.class);
    
    private final Lock eventLock = new ReentrantLock();
    private final Condition event = eventLock.newCondition();
    private Queue<ProxyEvent> eventQueue = new LinkedList<ProxyEvent>();
    private Set<ProxyEventListener> listeners = new HashSet<ProxyEventListener>();
    
    /**
     * Keyed by the event's exact runtime class. A subclass of a mapped event therefore finds no
     * entry and reaches no listener, though it is still queued.
     */
    private Map<Class<?>, Class<?>> types = new HashMap<Class<?>, Class<?>>();
    
    public EventSource() {
        types.put(ProxyStatusEvent.class, ProxyStatusChangeListener.class);
        types.put(CompletionEvent.class, CompletionListener.class);
        types.put(ProgressChangeEvent.class, ProgressChangeListener.class);
        types.put(RequestStatusEvent.class, RequestStatusChangeListener.class);
    }

    public void fireEvent(ProxyEvent evt) {
        if (evt == null) {
            return;
        }
        
        eventLock.lock();
        try {
            eventQueue.add(evt);
            // Wakes one thread waiting in getEvent. Because poll removes the event, each queued
            // event reaches at most one consumer.
            event.signal();
        } catch (Exception e) {
            logger.warn("Failed to fire new event.", e);
        } finally {
            eventLock.unlock();
        }
        
        // Notify listeners immediate as well
        List<ProxyEventListener> listenerList = null;
        synchronized (listeners) {
            // The set's monitor is held only while building this list, so the handlers below run
            // without it.
            listenerList = CollectionUtil.toList(listeners);
        }
        
        Class<?> listenerType = types.get(evt.getClass());
        if (listenerType != null) {
            for (ProxyEventListener listener : listenerList) {
                try {
                    // Example: a ProgressChangeEvent maps to ProgressChangeListener, so a
                    // CompletionListener in the set is skipped. A handler that throws is logged
                    // and the loop moves on.
                    if (listenerType.isAssignableFrom(listener.getClass())) {
                        listener.handle(evt);
                    }
                } catch (Exception e) {
                    logger.warn("Proxy event handler failed.", e);
                }
            }
        }
    }
    
    public boolean addListener(ProxyEventListener listener) {
        if (listener == null) {
            return false;
        }
        
        synchronized (listeners) {
            return listeners.add(listener);
        }
    }
    
    public boolean removeListener(ProxyEventListener listener) {
        if (listener == null) {
            return false;
        }
        
        synchronized (listeners) {
            return listeners.remove(listener);
        }
    }
    
    /**
     * Keeps taking events and discards each one not assignable to the requested type, so those
     * events are lost to other consumers. It returns null once a wait yields no event.
     */
    public <T extends ProxyEvent> T getEvent(Class<T> T) throws InterruptedException {
        T t = null;
        ProxyEvent evt = null;
        
        while ((evt = getEvent()) != null) {
            if (T.isAssignableFrom(evt.getClass())) {
                return T.cast(evt);
            }
        }
        
        return null;
    }

    public ProxyEvent getEvent() throws InterruptedException {
        return getEvent(0, TimeUnit.MILLISECONDS);
    }
    
    /**
     * Returns a queued event at once if there is one. Otherwise it waits up to the timeout, or
     * without limit when the timeout is zero or negative. It polls only once after waking, so a
     * spurious wake-up or another consumer taking the event gives null.
     */
    public ProxyEvent getEvent(long timeout, TimeUnit unit) throws InterruptedException {
        eventLock.lock();
        try {
            ProxyEvent evt = eventQueue.poll();
            if (evt != null) {
                return evt;
            }
            
            if (timeout > 0) {
                boolean awaited = event.await(timeout, unit);
                return awaited ? eventQueue.poll() : null;
            } else {
                // No timeout; wait for event indefinitely
                logger.trace("Waiting for event indefinitely.");
                event.await();
                return eventQueue.poll();
            }
        } catch (InterruptedException e) {
            // Interruption propagates; any other failure is logged and gives null.
            throw e;
        } catch (Exception e) {
            logger.warn("Failed to get event.", e);
        } finally {
            eventLock.unlock();
        }
        
        return null;
    }
}
