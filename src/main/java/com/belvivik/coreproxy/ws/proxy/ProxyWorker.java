/*
 * Runs one proxy request on a worker thread. run() names the thread, registers with the proxy's
 * manager and calls the subclass's doWork. It then logs the result through finalizeResult, and in
 * its finally block unregisters, marks the request completed and fires a CompletionEvent. stop()
 * shares the cancelled flag and currentThread with run(): once run() has recorded its thread,
 * stop() interrupts it. Before that, stop() completes the request and fires its own event with
 * status 110001, and run() then returns early without firing another.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.proxy.event.CompletionEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ProxyWorker<T extends ServiceProxyRequest,R extends ServiceProxyResult>
implements Runnable {
	private static final Logger logger = LogManager.getLogger(ProxyWorker.class);
	
	protected CoreServiceProxy proxy;
	protected T request;
	protected R result;
	/**
	 * Set by run() and read by stop() to choose between interrupting the running thread and
	 * reporting the cancellation directly.
	 */
	protected Thread currentThread;
	protected boolean cancelled = false;
	
	public ProxyWorker(CoreServiceProxy proxy, T request) {
		if (request == null) {
			throw new IllegalArgumentException("Proxy request cannot be null.");
		}
		this.proxy = proxy;
		this.request = request;
	}
	
	public T getRequest() {
		return request;
	}
	public void setRequest(T request) {
		this.request = request;
	}
	public R getResult() {
		return result;
	}
	public void setResult(R result) {
		this.result = result;
	}
	
	/**
	 * Called once from run() with the stored request; a null return skips finalizeResult and the
	 * last-request-time update.
	 */
	public abstract R doWork(T request) throws InterruptedException;
	
	public void stop() {
		// Later calls do nothing, since nothing here resets cancelled.
		if (!cancelled) {
			cancelled = true;
			if (null != currentThread) {
				try {
					currentThread.interrupt();
				} catch (Exception e) {
				}
			} else {
				if (null != request) {
					request.setCompleted(true);
				}
				if (null != proxy) {
					ServiceProxyResult message = new ServiceProxyResult();
					message.setStatus(110001);
					CompletionEvent event = new CompletionEvent(this,
						request, message);
					proxy.fireEvent(event);
				}
			}
		}	
	}
	
	public void run() {
		Date startTime = new Date();
		boolean cancelledBeforeStart = false;
		try {
			String workerName = "ProxyWorker-" + request.getClass().getSimpleName();
			currentThread = Thread.currentThread();
			currentThread.setName(workerName);
			if (cancelled) {
				logger.info("Thread cancelled.");
				cancelledBeforeStart = true;
				return;
			}
			if (null != proxy.getManager()) {
				proxy.getManager().registerWorker(request, this);
			}
			logger.trace("Starting worker for {}: {}", request.getClass(), request);
			result = doWork(request);
			logger.trace("Worker finished for {}: {}", request.getClass(), result);
			if (null != result) {
				finalizeResult(request, result);
				// Only a status of exactly 0 refreshes the manager's last request time;
				// finalizeResult has already replaced a null status, so intValue() never sees null
				// here.
				if (result.getStatus().intValue() == 0) {
					if (null != proxy.getManager()) {
						proxy.getManager().updateLastRequestTime();
					}
				}
			}
		} catch (InterruptedException e) {
			logger.warn("Proxy worker interrupted.");
		} catch (Exception e) {
			logger.warn("Worker failed with exception.", e);
		} finally {
			Date endTime = new Date();
			logger.info("Request took {} ms", (endTime.getTime() - startTime.getTime()));
			if (null != proxy.getManager()) {
				proxy.getManager().unregisterWorker(request, this);
			}
			/* mark the request completed */
			request.setCompleted(true);
			// Skipped after an early return caused by stop(), which already fired the event;
			// otherwise result is null if doWork threw or returned null.
			if (null != proxy && !cancelledBeforeStart) {
				logger.debug("Firing completion event.");
				
				CompletionEvent event = new CompletionEvent(this, request, result);
				proxy.fireEvent(event);
				
				logger.debug("Completion event fired.");
			}
		}
		logger.debug("Worker completed.");		
	}
	

	/*
		 * Logs the result.
		 */
	protected void finalizeResult(ServiceProxyRequest request, ServiceProxyResult result) {
		if (null == request || null == result) {
			logger.warn("Invalid args to finializeResult()");
			return;
		} else if (null == result.getStatus()) {
			logger.warn("Could not obtain status from worker. Please fix proxy for: {}",
				request.getClass());
			// A missing status becomes 100007, so the result is logged and counted as a failure
			// instead of staying null.
			result.setStatus(100007);
		}
		if (result.getStatus().intValue() != 0) {
			logger.warn("{} failed. Request ID: {}, Status: {}",
				request.getClass().getSimpleName(), result.getRequestId(),
				result.getStatusMessage());
		} else {
			logger.info("{} successful. Request ID: {}",
				request.getClass().getSimpleName(), result.getRequestId());
		}
	}
}
