/*
 * Runs login, session renewal and logout against a local HTTP server whose reply method rebuilds
 * each signature from the received parameters. A wrong password must fail with status 1003 and
 * leave no session. The right password yields a session and profile, renewal swaps the session
 * key, and logout clears the session.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.PasswordUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

/** A service that checks the login proof and the request signatures the way the client builds them. */
class AuthClientTest {
	private static final String USER = "alice@example.com";
	private static final String SALT = "s4lt";
	private final CryptoEngine ce = CryptoEngine.getInstance();
	/**
	 * The server's current session key; renewal replaces it, so logout must be signed with the new
	 * value.
	 */
	private String skey = "0a0a";

	private String reply(String method, Map<String, String> p) throws Exception {
		// After the user id, login signs the endpoint id and nonce while other calls sign the
		// session id; every call then adds the timestamp, the version and an optional MFA code,
		// all with no separators.
		String signed = p.get("uid") + (method.equals("PUT") ? p.get("epid") + p.get("nonce") : p.get("sid"))
				+ p.get("ts") + p.get("ver") + p.getOrDefault("mfaCode", "");
		switch (method) {
		// The HTTP method picks the step: GET serves the salt, PUT is login, POST is renewal, and
		// any other method is logout.
		case "GET":
			return "{\"status\":0,\"ts\":" + System.currentTimeMillis() + ",\"salt\":\"" + SALT + "\"}";
		case "PUT":
			// The login key is the password hashed with the salt that the GET step serves, then
			// used in the PBKDF2-keyed HMAC together with the username.
			String key = PasswordUtil.hashPassword(SALT, "secret");
			if (!ce.simplePbHmac("LoginService.CREATE" + signed, key, USER).equals(p.get("sig")))
				return "{\"status\":1003,\"userStatus\":\"ACTIVE\"}";
			return "{\"status\":0,\"sid\":\"S1\",\"skey\":\"0a0a\",\"userId\":\"U1\",\"mfaPending\":true,"
					+ "\"services\":[\"CG_KRYPTOS\"],\"profile\":{\"firstName\":\"Alice\",\"mfaType\":\"GOOGLE\"}}";
		case "POST":
			if (!ce.simpleHmac("LoginService.UPDATE" + signed, StringUtil.getByteArray(skey)).equals(p.get("sig")))
				return "{\"status\":1004}";
			// The server key changes before the reply is sent, so a later request signed with the
			// old key would get status 1004.
			skey = "0b0b";
			return "{\"status\":0,\"skey\":\"0b0b\"}";
		default:
			boolean ok = ce.simpleHmac("LoginService.DELETE" + signed, StringUtil.getByteArray(skey)).equals(p.get("sig"));
			return "{\"status\":" + (ok ? 0 : 1004) + "}";
		}
	}

	@Test
	void loginProofRenewAndLogoutAreSignedAsTheServiceChecksThem() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/login", ex -> {
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> params = new HashMap<>();
			for (String kv : ((query == null ? "" : query) + "&" + new String(ex.getRequestBody().readAllBytes(), UTF_8)).split("&")) {
				int i = kv.indexOf('=');
				// Keys are taken as sent and only values are URL-decoded; body parameters are
				// parsed after the query, so they win on duplicate names.
				if (i > 0) params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
			}
			byte[] body;
			try {
				body = reply(ex.getRequestMethod(), params).getBytes(UTF_8);
			} catch (Exception e) {
				// Any exception while building the reply becomes status 1006 instead of breaking
				// the exchange.
				body = "{\"status\":1006}".getBytes(UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			CoreServiceProxyManager manager = new CoreServiceProxyManager(api -> {
				api.setProtocol("http");
				api.setHost("127.0.0.1");
				api.setPort(server.getAddress().getPort());
				api.setApp("api");
			});
			manager.setUsername(USER);
			manager.setPassword("wrong");
			AuthClient client = new AuthClient(manager);
			assertFalse(client.login());
			assertEquals(1003, client.getLastStatus());
			assertFalse(manager.getUserCredential().hasSession());

			manager.setPassword("secret");
			assertTrue(client.login());
			CoreUserCredential credential = manager.getUserCredential();
			assertEquals("S1", credential.getSessionId());
			assertEquals("U1", credential.getUserId());
			assertEquals(Boolean.TRUE, credential.getMfaPending());
			assertEquals("GOOGLE", credential.getProfile().getMfaType());
			assertTrue(credential.getServices().contains("CG_KRYPTOS"));

			// After renewal, the session key is the one the server issued and the pending MFA flag
			// reads false.
			assertTrue(client.renew(654321L));
			assertEquals("0b0b", credential.getSessionKey());
			assertEquals(Boolean.FALSE, credential.getMfaPending());

			assertTrue(client.logout());
			assertFalse(credential.hasSession());
		} finally {
			server.stop(0);
		}
	}
}
