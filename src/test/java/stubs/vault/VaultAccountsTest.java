package stubs.vault;

import static org.junit.jupiter.api.Assertions.*;
import static stubs.vault.StubClient.*;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.ws.criteria.UserEventCriteria;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.data.UserEventInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.ChangePasswordRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserEventRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserEventResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ListUserEndpointRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListUserEndpointResult;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs of the account side through the client's proxies against the stand-in service. */
class VaultAccountsTest {
	@BeforeAll
	static void up() throws Exception {
		start();
	}

	@Test
	void signUpVerifyLoginRegisterEndpointAndLogout() {
		String user = "alice@example.com";
		assertEquals(0, signUp(user, "Secret-1"));
		String code = printedCode(user);
		assertNotNull(code, "the service prints the e-mail code");
		assertEquals(StatusCode.EMAIL_NOT_VERIFIED, login(user, "Secret-1"));
		assertNotEquals(0, verify(user, code.equals("111111") ? "222222" : "111111"));
		assertEquals(0, verify(user, code));

		assertEquals(StatusCode.INVALID_LOGIN, login(user, "wrong-password"));
		assertEquals(0, login(user, "Secret-1"));

		// the endpoint was registered and the certificate uploaded: the login gave back that certificate
		CoreUserCredential uc = manager().getUserCredential();
		Map<String, Object> cert = stub.certs.get(uc.getCertId());
		assertNotNull(cert);
		assertEquals(uc.getPassphrase(), cert.get("pass"));
		assertEquals(uc.getEndpointId(), cert.get("epid"));
		stub.sessions.clear(); // an expired session: the service answers 1004, the client logs in again and retries
		ListUserEndpointResult epr = run(new ListUserEndpointRequest());
		assertEquals(0, epr.getStatus());
		assertEquals(List.of(uc.getEndpointId()), epr.getList().stream().map(e -> e.getId()).toList());

		GetUserEventRequest ev = new GetUserEventRequest();
		ev.setCriteria(new UserEventCriteria());
		ev.getCriteria().setUserId(uc.getUserId());
		ev.setRefresh(true);
		GetUserEventResult evr = run(ev);
		List<String> kinds = evr.getList().stream().map(UserEventInfo::getStatus).toList();
		assertTrue(kinds.contains("FAILED") && kinds.contains("OK"), kinds.toString());

		String sid = uc.getSessionId();
		assertTrue(stub.sessions.containsKey(sid));
		assertEquals(0, logout());
		assertFalse(stub.sessions.containsKey(sid), "logout ends the session");
	}

	@Test
	void changedPasswordIsTheOneThatLogsIn() {
		String user = "bob@example.com";
		account(user, "Old-pass-1");
		ChangePasswordRequest req = new ChangePasswordRequest();
		req.setUsername(user);
		req.setPassword("Old-pass-1");
		req.setNewPassword("New-pass-2");
		assertEquals(0, run(req).getStatus());
		assertEquals(0, logout());

		assertEquals(StatusCode.INVALID_LOGIN, login(user, "Old-pass-1"));
		assertEquals(0, login(user, "New-pass-2"));
		assertEquals(0, logout());
	}
}
