/*
 * On initialize, routes CmpLoginRequest to CmpLoginProxy through CoreServiceProxyFactory. It then
 * registers CmpAuthClient with CoreServiceProxyManager as the auth provider for three login modes:
 * CMP token, CMP OTP and CMP PIN. Nothing else is set up here.
 */
package com.belvivik.cmpproxy.ws.module;

import com.belvivik.cmpproxy.ws.client.cmp.CmpAuthClient;
import com.belvivik.cmpproxy.ws.proxy.CmpLoginProxy;
import com.belvivik.cmpproxy.ws.proxy.parameter.CmpLoginRequest;
import com.belvivik.common.ws.module.ClientModule;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyFactory;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

public class CmpProxyModule implements ClientModule {

	@Override
	public void initialize() {

		// Only the CMP request: registerProxy would also take LoginProxy's inherited requests over.
		CoreServiceProxyFactory.addHandler(CmpLoginRequest.class, CmpLoginProxy.class);
		CoreServiceProxyManager.registerAuthProvider("LOGIN_MODE_CMP_TOKEN", CmpAuthClient.class);
		CoreServiceProxyManager.registerAuthProvider("LOGIN_MODE_CMP_OTP", CmpAuthClient.class);
		CoreServiceProxyManager.registerAuthProvider("LOGIN_MODE_CMP_PIN", CmpAuthClient.class);
	}
}
