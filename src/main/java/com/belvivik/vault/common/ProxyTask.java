package com.belvivik.vault.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyFactory;
import com.belvivik.coreproxy.ws.proxy.event.CompletionEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProxyEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProxyEventListener;
import com.belvivik.coreproxy.ws.proxy.event.RequestStatusEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javafx.concurrent.Task;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Helper class for implementing proxy tasks.
 *
 */
public abstract class ProxyTask extends Task<Integer> {
  private static final Logger logger = LogManager.getLogger(ProxyTask.class);

  /** Service proxy request */
  private ServiceProxyRequest request;

  /** Service proxy result */
  private ServiceProxyResult result;

  /** Proxy to execute the request with */
  private CoreServiceProxy proxy = null;

  /** Task manager */
  private TaskManager taskManager = TaskManager.getInstance();

  /** Proxy factory */
  private CoreServiceProxyFactory proxyFactory = taskManager.getProxyManager().getProxyFactory();

  /** Proxy event listeners */
  private Set<ProxyEventListener> listeners = new HashSet<ProxyEventListener>();

  /** Status message */
  private String statusMessage;

  /**
   * Creates a new instance of ProxyTask.
   * @param request the request
   * @param statusMessage the status message shown once the worker is invoked
   */
  public ProxyTask(ServiceProxyRequest request, String statusMessage) {
    this.statusMessage = statusMessage;
    this.request = request;

    if (this.request == null) {
      throw new IllegalArgumentException("Request cannot be null");
    }
  }

  public ProxyTask(ServiceProxyRequest request) {
    this.request = request;

    if (this.request == null) {
      throw new IllegalArgumentException("Request cannot be null");
    }
  }

  /**
   * Invoked when the proxy task has successfully completed.
   * @param result the result
   */
  public abstract void onCompleted(ServiceProxyResult result);

  /**
   * Adds an event listener.
   * @param listener an event listener
   * @return true if successfully added; otherwise, false
   */
  public boolean addListener(ProxyEventListener listener) {
    if (listener == null) {
      return false;
    }

    synchronized (listeners) {
      return listeners.add(listener);
    }
  }

  /**
   * Removes an event listener.
   * @param listener an event listener
   * @return true if successfully removed; otherwise, false
   */
  public boolean removeListener(ProxyEventListener listener) {
    if (listener == null) {
      return false;
    }

    synchronized (listeners) {
      return listeners.remove(listener);
    }
  }

  /**
   * Default event handler.
   * @param event the event
   */
  protected void handleEvent(ProxyEvent event) {
    if (event == null) {
      return; // Nothing to do.
    }

    for (ProxyEventListener listener : listeners) {
      if (listener == null) {
        continue;
      }
      try {
        listener.handle(event);
      } catch (Exception e) {
        logger.warn("Listener failed.", e);
      }
    }
  }

  /**
   * Updates the progress message with the latest information received in a ProgressChangeEvent.
   * @param event a progress change event
   */
  protected void updateProgressMessage(ProgressChangeEvent event) {
    // Default does nothing.
  }

  @Override
  protected Integer call() throws Exception {
    proxy = proxyFactory.getServiceProxy(request);

    if (proxy == null) {
      logger.warn("Unable to find service proxy that can handle request of type {}", request.getClass());
      return null;
    }

    boolean completed = false;
    ProxyEvent event = null;
    try {
      proxy.doWork(request);
      logger.trace("Worker invoked");
      if (!StringUtil.isNullOrEmpty(statusMessage)) {
        updateMessage(statusMessage);
      }

      while (!completed && !proxy.isCancelled()) {
        event = proxy.getEvent(1000, TimeUnit.MILLISECONDS);
        if (event != null) {
          if (event instanceof ProgressChangeEvent) {
            ProgressChangeEvent progress = (ProgressChangeEvent) event;
            updateProgress(progress.getProgress(), progress.getTotal());
            updateProgressMessage(progress);
          } else if (event instanceof RequestStatusEvent) {
            RequestStatusEvent status = (RequestStatusEvent) event;
            updateMessage(status.getStatusMessage());
          } else if (event instanceof CompletionEvent) {
            CompletionEvent completionEvent = (CompletionEvent) event;
            result = completionEvent.getResult();
            completed = true;
          }
          event.setSender(this);
          handleEvent(event);
        }
      }
    } catch (InterruptedException e) {
      logger.warn("Proxy task interrupted.");
      proxy.cancel();
    } catch (Exception e) {
      logger.warn("Failed to complete request.", e);
      proxy.cancel();
    }

    return result == null ? null : result.getStatus();
  }

  @Override
  protected void cancelled() {
    super.cancelled();

    // Nothing to do.
  }

  @Override
  protected void succeeded() {
    super.succeeded();

    onCompleted(result);
  }
}
