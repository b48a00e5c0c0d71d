/*
 * Maps request classes to proxy classes and builds proxies. registerProxy scans a proxy class for
 * public void methods taking one ServiceProxyRequest subtype and stores each such parameter type
 * against that proxy class in a static map. getServiceProxy(request) looks up the request's exact
 * runtime class and creates the proxy through a constructor that accepts this factory's manager. A
 * request type that was never registered gives null.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreServiceProxyFactory 
{
	private CoreServiceProxyManager manager;
	/**
	 * Static, so every factory instance shares it. Registering the same request class again
	 * replaces the earlier proxy class.
	 */
	private static Map<Class<?>, Class<? extends CoreServiceProxy>> handlers = new ConcurrentHashMap<Class<?>, Class<? extends CoreServiceProxy>>(); 
	
	public static void addHandler(Class<?> requestClass, Class<? extends CoreServiceProxy> handlerClass)
	{
		if (requestClass != null && handlerClass != null)
		{
			System.out.println("Registering handler: " + requestClass.getName() + " ==> " + handlerClass.getName());
			handlers.put(requestClass, handlerClass);
		}
	}
	
	public static void registerProxy(Class<? extends CoreServiceProxy> proxyClass)
	{
		if (proxyClass == null)
			return;

		System.out.println("Registering proxy: " + proxyClass.getName());

		// Any exception during the scan is swallowed, which can leave only some methods
		// registered.
		try
		{
			Method[] methods = proxyClass.getMethods();
			for (Method method : methods)
			{
				Class<?>[] paramClasses = method.getParameterTypes();
				Class<?> returnClass = method.getReturnType();			
				
				// The check accepts subtypes here, but lookup later uses exact class equality.
				// Each declared parameter type therefore becomes its own key.
				if (paramClasses != null && paramClasses.length == 1 && ServiceProxyRequest.class.isAssignableFrom(paramClasses[0]) && returnClass.equals(void.class))
				{	
					addHandler(paramClasses[0], proxyClass);
				}
			}
			
		} catch (Exception e)
		{
		}
	}
	
	public CoreServiceProxyFactory(CoreServiceProxyManager manager)
	{
		this.manager = manager;
	}

	public <T extends CoreServiceProxy> T getServiceProxy(Class<T> proxyClass)
	{
		if ( proxyClass == null)
			return null;
		try
		{
			Constructor<?>[] constructors = proxyClass.getConstructors();
			for (Constructor<?> constructor : constructors)
			{
				Class<?>[] paramClasses = constructor.getParameterTypes();
				// The first public constructor whose single parameter can hold a
				// CoreServiceProxyManager is used. If construction fails, or no constructor fits,
				// the result is null.
				if (paramClasses == null || paramClasses.length != 1 || !CoreServiceProxyManager.class.isAssignableFrom(paramClasses[0]))
					continue;
				return proxyClass.cast(constructor.newInstance(manager));
			}
		}catch(Exception e)
		{
		}
		return null;
	}
	
	public CoreServiceProxy getServiceProxy(ServiceProxyRequest request)
	{
		if (request == null)
			return null;
		
		// A request class with no entry gives a null proxy class, which the overload above turns
		// into a null result.
		return getServiceProxy(handlers.get(request.getClass()));
	}
}
