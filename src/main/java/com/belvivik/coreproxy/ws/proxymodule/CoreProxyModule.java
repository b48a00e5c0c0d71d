/*
 * At module initialization, hands each proxy class to CoreServiceProxyFactory and binds two login
 * mode keys to their client classes in CoreServiceProxyManager. Only Class objects are passed, so
 * initialize builds no proxy or client instance itself.
 */
package com.belvivik.coreproxy.ws.proxymodule;

import com.belvivik.common.ws.module.ClientModule;
import com.belvivik.coreproxy.ws.client.common.OAuthLoginClient;
import com.belvivik.coreproxy.ws.client.common.OpenIdLoginClient;
import com.belvivik.coreproxy.ws.proxy.CacheProxy;
import com.belvivik.coreproxy.ws.proxy.CertificateProxy;
import com.belvivik.coreproxy.ws.proxy.CircleProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyFactory;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.EndpointProxy;
import com.belvivik.coreproxy.ws.proxy.LocalCacheProxy;
import com.belvivik.coreproxy.ws.proxy.LoginProxy;
import com.belvivik.coreproxy.ws.proxy.PasswordResetProxy;
import com.belvivik.coreproxy.ws.proxy.UserEventProxy;
import com.belvivik.coreproxy.ws.proxy.UserProxy;
import com.belvivik.coreproxy.ws.proxy.UserRegistrationProxy;
import com.belvivik.coreproxy.ws.proxy.VerificationProxy;

/**
 * Registers the core proxies, and the auth providers of the OAuth and OpenID login modes
 * (the password mode falls back to AuthClient).
 */
public class CoreProxyModule implements ClientModule {

	@Override
	public void initialize() {

		// Eleven proxies are registered, one call each, in this fixed order; a new proxy class
		// needs its own line here to be known to the factory.
		CoreServiceProxyFactory.registerProxy(LoginProxy.class);
		CoreServiceProxyFactory.registerProxy(UserProxy.class);
		CoreServiceProxyFactory.registerProxy(CertificateProxy.class);
		CoreServiceProxyFactory.registerProxy(EndpointProxy.class);
		CoreServiceProxyFactory.registerProxy(CircleProxy.class);
		CoreServiceProxyFactory.registerProxy(UserRegistrationProxy.class);
		CoreServiceProxyFactory.registerProxy(VerificationProxy.class);
		CoreServiceProxyFactory.registerProxy(PasswordResetProxy.class);
		CoreServiceProxyFactory.registerProxy(UserEventProxy.class);
		CoreServiceProxyFactory.registerProxy(CacheProxy.class);
		CoreServiceProxyFactory.registerProxy(LocalCacheProxy.class);

		// The string keys are login mode names; a mode with no entry here, such as the password
		// mode, gets no provider from this module.
		CoreServiceProxyManager.registerAuthProvider("login_mode_oauth", OAuthLoginClient.class);
		CoreServiceProxyManager.registerAuthProvider("login_mode_openid", OpenIdLoginClient.class);
	}
}
