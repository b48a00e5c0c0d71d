package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.client.ServiceApi;

/**
 * A utility class bound to the proxy manager which will
 * give the client the opportunity to configure the API object 
 * with the credential information and whatever else it needs
 * prior to using.
 */
public interface ServiceConfigurator {
	public void configure(ServiceApi client);
}
