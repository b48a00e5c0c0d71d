/*
 * Tests token login through the CMP auth client against a local HTTP server that records every
 * parameter it receives. The test points a proxy manager at that server, installs a token
 * credential, and logs in. It then rebuilds the expected signature from the recorded request and
 * checks the session values the client stored.
 */
package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.config.CmpServiceConfig;
import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpproxy.ws.module.CmpProxyModule;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.client.common.AuthProvider;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.ServiceProxyContext;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class CmpAuthClientTest {
	private static final String TOKEN = "00112233445566778899aabbccddeeff";

	@Test
	void tokenLoginSignsTheAuthRequestWithTheTokenAndKeepsTheNewSession() throws Exception {
		Map<String, String> sent = new ConcurrentHashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			// Query and body parameters are merged into one map; because the body is parsed after
			// the query, a body value overwrites a query value with the same name.
			String params = (query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8);
			for (String kv : params.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) sent.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
			// Only paths ending in /cmp/auth get the session reply; every other path gets a bare
			// success status carrying the current time.
			String reply = ex.getRequestURI().getPath().endsWith("/cmp/auth")
				? "{\"status\":0,\"sid\":\"S1\",\"skey\":\"K1\",\"sessionToken\":\"0a0b0c0d\",\"userStatus\":\"NORMAL\"}"
				: "{\"status\":0,\"ts\":" + System.currentTimeMillis() + "}";
			byte[] body = reply.getBytes(UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// The module is initialized before the manager is built, and the assertion below
			// expects the manager's auth provider under the token login mode to be a
			// CmpAuthClient.
			new CmpProxyModule().initialize();
			CoreServiceProxyManager manager = new CoreServiceProxyManager(api -> {
				api.setProtocol("http");
				api.setHost("127.0.0.1");
				api.setPort(server.getAddress().getPort());
				api.setApp("api");
			});
			ServiceProxyContext context = new ServiceProxyContext();
			context.setLoginMode("LOGIN_MODE_CMP_TOKEN");
			manager.setContext(context);

			CmpAuthRequest cmpCredential = new CmpAuthRequest();
			cmpCredential.setMethod(CmpAuthMethod.TOKEN);
			cmpCredential.setGateway("gw1");
			cmpCredential.setSystemId("default");
			cmpCredential.setUserId("alice");
			CmpUtil.setCmpCredential(manager, cmpCredential);
			CoreUserCredential credential = manager.getUserCredential();
			CmpServiceConfig config = new CmpServiceConfig();
			config.setEnableMobileToken(true);
			CmpUtil.setCmpParams(credential, config);
			CmpUtil.setCmpToken(credential, TOKEN);

			AuthProvider provider = manager.getAuthProvider();
			assertInstanceOf(CmpAuthClient.class, provider);
			assertTrue(provider.login());

			CmpAuthRequest sentRequest = JsonUtil.forJsonString(sent.get("cmpRequest"), CmpAuthRequest.class);
			// The expected signature input is the method name, gateway, system id, user id and the
			// nonce the client actually sent, joined without separators and keyed with the token's
			// bytes.
			String authString = "TOKEN" + "gw1" + "default" + "alice" + sentRequest.getNonce();
			assertEquals(CryptoEngine.getInstance().simpleHmac(authString, StringUtil.getByteArray(TOKEN)), sentRequest.getSignature());
			// After login, the credential holds the session id and key from the reply, and its
			// token has been replaced by the one the server returned.
			assertEquals("S1", credential.getSessionId());
			assertEquals("K1", credential.getSessionKey());
			assertEquals("0a0b0c0d", CmpUtil.getCmpToken(credential));
		} finally {
			server.stop(0);
		}
	}
}
