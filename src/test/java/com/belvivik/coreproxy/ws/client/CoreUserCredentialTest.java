/*
 * Checks that a session needs both an id and a key, that clearSession drops only session state,
 * and that clearAll empties everything.
 */
package com.belvivik.coreproxy.ws.client;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CoreUserCredentialTest {
	@Test
	void sessionNeedsIdAndKeyAndClearingItKeepsTheLogin() {
		CoreUserCredential credential = new CoreUserCredential();
		credential.setUsername("alice@example.com");
		credential.setPassword("secret");
		credential.setEndpointId("0");
		credential.setSessionId("S1");
		assertFalse(credential.hasSession());
		credential.setSessionKey("0a0a");
		// The MFA flag is set here so that the clearSession checks below can show it is dropped
		// together with the session.
		credential.setMfaPending(true);
		assertTrue(credential.hasSession());

		credential.clearSession();
		assertFalse(credential.hasSession());
		assertNull(credential.getSessionKey());
		assertNull(credential.getMfaPending());
		assertEquals("alice@example.com", credential.getUsername());
		assertEquals("secret", credential.getPassword());
		assertEquals("0", credential.getEndpointId());

		credential.setSessionId("S2");
		credential.setSessionKey("0b0b");
		credential.clearAll();
		assertFalse(credential.hasSession());
		assertNull(credential.getUsername());
		// After clearAll the credential holds no entries at all, so size reads zero.
		assertEquals(0, credential.size());
	}
}
