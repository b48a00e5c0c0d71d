/*
 * Base for worker proxies that run a request through reflection and report back through events.
 * doWork sends a request to a public void method of the runtime subclass whose only parameter type
 * equals the request's class. While working, subclasses call updateProgress and updateStatus to
 * fire events to the listeners registered here. Callers read the outcome with getResult, which
 * depends on a CompletionEvent handled by EventSource. getResults lets one proxy wait on a list of
 * child proxies and reduce their statuses to a single code.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.util.StatusCode;
import com.belvivik.coreproxy.ws.proxy.event.CompletionEvent;
import com.belvivik.coreproxy.ws.proxy.event.CompletionListener;
import com.belvivik.coreproxy.ws.proxy.event.EventSource;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeListener;
import com.belvivik.coreproxy.ws.proxy.event.RequestStatusChangeListener;
import com.belvivik.coreproxy.ws.proxy.event.RequestStatusEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoreServiceProxy extends EventSource
{

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(CoreServiceProxy.class);
	protected CoreServiceProxyManager manager;
	/**
	 * Only ever moves from false to true; subclasses can poll it through isCancelled.
	 */
	private boolean cancelled = false; 
	
	public CoreServiceProxy(CoreServiceProxyManager manager)
	{
		super();
		this.manager = manager;
	}
	
	public CoreServiceProxyManager getManager()
	{
		return manager;
	}

	public void setManager(CoreServiceProxyManager manager)
	{
		this.manager = manager;
	}

	/**
	* Waits until the proxy has fired the {@link CompletionEvent}. If the wait is
	* interrupted or fails, a result carrying an error status is returned instead.
	* @return the result of the completion event
	*/
	public ServiceProxyResult getResult()
	{
		logger.trace("Waiting for result.");
		ServiceProxyResult retval;
		try
		{
			CompletionEvent evt = super.getEvent(CompletionEvent.class);
			if (evt != null && evt.getResult() != null)
				retval = evt.getResult();
			else
			{
				retval = new ServiceProxyResult();
				retval.setStatus(110002);
			}
		} catch (InterruptedException exception)
		{
			logger.warn("Proxy interrupted.");
			retval = new ServiceProxyResult();
			retval.setStatus(110001);
		} catch (Exception exception)
		{
			logger.warn("Exception occurred while waiting for completion event.", exception);
			retval = new ServiceProxyResult();
			retval.setStatus(100007);
		}
		return retval;
	}
	
	public boolean isCancelled() 
	{
		return cancelled;
	}

	public void cancel()
	{
		// The lock is the static logger, so cancel calls on every proxy instance contend for one
		// monitor.
		synchronized (logger)
		{
			if (!cancelled)
				cancelled = true;
		}
	}

	/**
	* Finds the public void method taking exactly the request's type and invokes it.
	* @param request
	*/
	public void doWork(ServiceProxyRequest request)
	{
	
		if(request == null)
			throw new IllegalArgumentException("Cannot work on null request.");
		
		Class<? extends CoreServiceProxy> proxyClass = this.getClass();
		// getMethods includes inherited public methods and has no defined order, so if several
		// methods match, whichever comes first is used.
		Method[] methods = proxyClass.getMethods();
		
		for (Method method : methods)
		{	
			Class<?>[] paramClasses = method.getParameterTypes();
			Class<?> returnClass = method.getReturnType();			
			
			// Matching needs the exact runtime class. A method declared with a supertype of the
			// request, such as ServiceProxyRequest itself, is not chosen for a subclass request.
			if (paramClasses != null && paramClasses.length == 1 && paramClasses[0].equals(request.getClass()) && returnClass.equals(void.class))
			{				
				try
				{
					method.invoke(this, request);
					logger.trace("Worker invoked");
					return;
				} catch (Exception e)
				{
					logger.warn("Failed to invoke method.", e);
				} 				
			}
		}
		logger.warn("No method found in {} could handle request of type {}", getClass(), request.getClass());
		throw new IllegalArgumentException("Request cannot be processed.");		
	}


	protected void updateProgress(long completed, long progress, long total)
	{
		// Checks 0 <= progress <= total, total > 0 and completed <= progress. For example (2, 5,
		// 10) fires, while (6, 5, 10) or a total of 0 is only logged.
		if (total > 0 && progress >= 0 && progress <= total && completed <= progress)
			super.fireEvent(new ProgressChangeEvent(this, completed, progress, total));
		else
			logger.warn("Invalid event parameters: completed/progress/total: {}/{}/{}", completed, progress, total);
	}
	
	protected void updateStatus(String status)
	{
		if (status != null)
			super.fireEvent(new RequestStatusEvent(this, status));
	}
	
	protected <T extends CoreServiceProxy> int getResults(List<T> proxies, boolean continueOnError)
	{
		return getResults(proxies, continueOnError, null); 
	}
	
	/**
	 * Returns 0 if every status read is acceptable, otherwise the last unacceptable status read
	 * before the loop ends. A caller-supplied okStatuses list gets 0 appended to it.
	 */
	protected <T extends CoreServiceProxy> int getResults(List<T> proxies, boolean continueOnError, List<Integer> okStatuses)
	{
		int retval = 0;	//No error
		
		if (okStatuses == null)
			okStatuses = new LinkedList<Integer>();
		
		if (!okStatuses.contains(0))
			okStatuses.add(0);
		
		for (CoreServiceProxy proxy : proxies)
		{
			// getResult waits on each proxy in list order, so a slow early proxy delays checking
			// the later ones.
			int newStatus = getStatus(proxy.getResult());
			Boolean ok =  okStatuses.contains(newStatus); 
			if (!ok)	//Only error in retval if unacceptable error
			{
				logger.warn("Worker returned unacceptable status: {}", StatusCode.toString(newStatus));
				retval = newStatus;
			}
			// The status getResult sets on interruption stops the loop even when continueOnError
			// is true, unless the caller listed it as acceptable.
			if (retval == 110001)	//Interrupted
				break;
			// With statuses [0, 5, 0] and continueOnError false, the loop stops at the second
			// proxy and returns 5 without waiting for the third. With true it waits for all three
			// and still returns 5.
			if (retval != 0 && !continueOnError) //Unless continuing on error, do not wait for the other proxies
				break;
		}
		
		return retval;  
	}


	public void addProgressChangeListener(ProgressChangeListener listener)
	{
		super.addListener(listener);
	}
	
	public void addCompletionListener(CompletionListener listener)
	{
		super.addListener(listener);
	}
	
	
	public void addRequestStatusChangeListener(RequestStatusChangeListener listener)
	{
		super.addListener(listener);
	}

	
	public int getStatus(ServiceProxyResult result)
	{
		// A null result maps to 110002, and a result with no status maps to 100007. Otherwise the
		// stored status is returned.
		if (result == null)
		{
			logger.warn("Proxy result is null.");
			return 110002;
		}
		if (result.getStatus() == null)
		{
			logger.error("Worker status not set. FIXIT.");
			return 100007;
		}
		
		return result.getStatus();
	}
	
	public String getRequestId(ServiceProxyResult result)
	{
		if (result == null)
			return null;
		return result.getRequestId();
	}
	
}
