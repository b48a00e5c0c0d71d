/*
 * Checks that the proxy factory of a CoreServiceProxyManager hands each request type to its own
 * proxy class, and that the manager picks its auth provider from the context's login mode. The
 * manager's api is pointed at a loopback port that was free a moment ago and is now closed. Every
 * call that reaches the network therefore fails at once, and the status each proxy ends with shows
 * how far it got. ServiceClient.RETRY is a static field that every client reads, so it is lowered
 * for the loop and put back in a finally block.
 */
package com.belvivik.coreproxy.ws.proxymodule;

import com.belvivik.common.ws.module.ClientModuleUtil;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.client.common.AuthClient;
import com.belvivik.coreproxy.ws.client.common.OAuthLoginClient;
import com.belvivik.coreproxy.ws.client.common.OpenIdLoginClient;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.CacheProxy;
import com.belvivik.coreproxy.ws.proxy.CircleProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.EndpointProxy;
import com.belvivik.coreproxy.ws.proxy.LoginProxy;
import com.belvivik.coreproxy.ws.proxy.ServiceProxyContext;
import com.belvivik.coreproxy.ws.proxy.UserProxy;
import com.belvivik.coreproxy.ws.proxy.UserRegistrationProxy;
import com.belvivik.coreproxy.ws.proxy.VerificationProxy;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCacheObjectRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCircleRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetEndpointRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.LogoutRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.UpdateUserInfoRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;

import java.net.ServerSocket;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CoreProxyModuleTest {

	@Test
	void requestsReachTheirProxiesAndLoginModesTheirAuthProviders() throws Exception {
		// A ServerSocket on port 0 gets a free port from the system, and closing it at once leaves
		// a port that nothing listens on, so connections to it are refused instead of waiting for
		// a timeout.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// The module is registered before the factory is asked for any proxy below.
		ClientModuleUtil.register(new CoreProxyModule());
		// The lambda receives the manager's api and sets each part of its address, so every
		// request goes to the closed port on this machine.
		CoreServiceProxyManager manager = new CoreServiceProxyManager(api -> {
			api.setProtocol("http");
			api.setHost("127.0.0.1");
			api.setPort(closedPort);
			api.setApp("api");
		});
		// RETRY is saved and set to 1 so each failing call is tried once; because it is static,
		// leaving it changed would carry into every later test in the JVM.
		int retry = ServiceClient.RETRY;
		ServiceClient.RETRY = 1;
		try {
			RegisterUserRequest register = new RegisterUserRequest();
			UserRegistrationInfo info = new UserRegistrationInfo();
			info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
			info.setUsername("alice@example.com");
			register.setRegistrationInfo(info);
			VerifyEmailRequest verify = new VerifyEmailRequest();
			verify.setEmail("alice@example.com");
			verify.setCode("123456");
			GetCacheObjectRequest cache = new GetCacheObjectRequest();
			cache.setAccessCode("code");
			UpdateUserInfoRequest update = new UpdateUserInfoRequest();
			update.setUser("U1");
			update.setInfo(new UserInfo());

			// request, its proxy, the status it ends with: no session and no credential to open one (100003),
			// nothing listening (100004), no session to end (0)
			Object[][] cases = {
				{new LogoutRequest(), LoginProxy.class, 0},
				{register, UserRegistrationProxy.class, 100004},
				{verify, VerificationProxy.class, 100004},
				{update, UserProxy.class, 100003},
				{new GetCircleRequest(), CircleProxy.class, 100003},
				{new GetEndpointRequest(), EndpointProxy.class, 100003},
				{cache, CacheProxy.class, 100004}};
			// Each row is cast back from Object: column 0 is the request, column 1 the expected
			// proxy class and column 2 the expected status, and the request's simple class name
			// labels a failing row.
			for (Object[] c : cases) {
				// as ProxyTask runs a request the screens dispatch
				ServiceProxyRequest request = (ServiceProxyRequest) c[0];
				// The factory chooses the proxy from the request alone, and its class is checked
				// before it runs.
				CoreServiceProxy proxy = manager.getProxyFactory().getServiceProxy(request);
				assertInstanceOf((Class<?>) c[1], proxy);
				// doWork runs on this thread, so getResult holds the final status as soon as it
				// returns.
				proxy.doWork(request);
				ServiceProxyResult result = proxy.getResult();
				assertEquals(c[2], result.getStatus(), request.getClass().getSimpleName());
			}
		} finally {
			ServiceClient.RETRY = retry;
		}

		// Before this test sets any context of its own, the manager's provider is an AuthClient.
		assertInstanceOf(AuthClient.class, manager.getAuthProvider());
		// Map.of gives no fixed iteration order, so each mode gets a fresh context and its check
		// does not depend on the mode before it.
		Map<String, Class<?>> providers = Map.of("login_mode_oauth", OAuthLoginClient.class, "login_mode_openid", OpenIdLoginClient.class);
		for (Map.Entry<String, Class<?>> mode : providers.entrySet()) {
			ServiceProxyContext context = new ServiceProxyContext();
			context.setLoginMode(mode.getKey());
			// Replacing the context is what changes the provider; the same manager answers for
			// each mode in turn.
			manager.setContext(context);
			assertInstanceOf(mode.getValue(), manager.getAuthProvider());
		}
	}
}
