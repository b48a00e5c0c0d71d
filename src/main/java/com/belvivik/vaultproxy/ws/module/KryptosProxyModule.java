/*
 * Hooks this module's web-service proxies into the client when the module starts: initialize
 * passes each proxy class to the core proxy factory, one registerProxy call per class.
 */
package com.belvivik.vaultproxy.ws.module;

import com.belvivik.common.ws.module.ClientModule;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyFactory;
import com.belvivik.vaultproxy.ws.proxy.DashboardReportProxy;
import com.belvivik.vaultproxy.ws.proxy.DocumentEventProxy;
import com.belvivik.vaultproxy.ws.proxy.DocumentProxy;
import com.belvivik.vaultproxy.ws.proxy.DocumentReviewProxy;
import com.belvivik.vaultproxy.ws.proxy.EndpointSyncProxy;
import com.belvivik.vaultproxy.ws.proxy.LicenseProxy;
import com.belvivik.vaultproxy.ws.proxy.RightsProxy;

public class KryptosProxyModule implements ClientModule {

	@Override
	public void initialize() {
		
		// Seven classes are registered here, so a new proxy class for this module needs its own
		// registerProxy line to reach the factory.
		CoreServiceProxyFactory.registerProxy(DocumentProxy.class);
		CoreServiceProxyFactory.registerProxy(DocumentReviewProxy.class);
		CoreServiceProxyFactory.registerProxy(DocumentEventProxy.class);
		CoreServiceProxyFactory.registerProxy(DashboardReportProxy.class);
		CoreServiceProxyFactory.registerProxy(LicenseProxy.class);
		CoreServiceProxyFactory.registerProxy(RightsProxy.class);
        CoreServiceProxyFactory.registerProxy(EndpointSyncProxy.class);
	}
}
