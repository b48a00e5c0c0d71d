package stubs.vault;

import static org.junit.jupiter.api.Assertions.*;

import com.belvivik.common.ws.module.ClientModuleUtil;
import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxy;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.parameter.LoginRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.LogoutRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;
import com.belvivik.coreproxy.ws.proxymodule.CoreProxyModule;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vaultproxy.ws.module.KryptosProxyModule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test side of the stand-in: one service per JVM, and requests dispatched to the proxies as ProxyTask does. */
final class StubClient {
	static VaultStub stub;
	static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	static synchronized VaultStub start() throws Exception {
		if (stub == null) {
			// local settings and caches go to a fresh home
			System.setProperty("user.home", Files.createTempDirectory("vault-home").toString());
			stub = VaultStub.start(0);
			stub.console = new PrintStream(console, true);
			ClientModuleUtil.register(new CoreProxyModule());
			ClientModuleUtil.register(new KryptosProxyModule());
			// belvivik.conf points the client at 127.0.0.1:8080
			assertEquals("127.0.0.1", manager().getApi().getHost());
		}
		// this JVM's service has a free port instead (set again: other test classes point the client elsewhere)
		manager().setApi(new ServiceApi("http", "127.0.0.1", stub.getPort(), "api"));
		return stub;
	}

	static CoreServiceProxyManager manager() {
		return TaskManager.getInstance().getProxyManager();
	}

	@SuppressWarnings("unchecked")
	static <T extends ServiceProxyResult> T run(ServiceProxyRequest request) {
		CoreServiceProxy proxy = manager().getProxyFactory().getServiceProxy(request);
		assertNotNull(proxy, "no proxy for " + request.getClass().getSimpleName());
		proxy.doWork(request);
		return (T) proxy.getResult();
	}

	/** the last verification code the service printed for this user */
	static String printedCode(String user) {
		Matcher m = Pattern.compile("verification code for " + Pattern.quote(user) + ": (\\d+)").matcher(console.toString());
		String code = null;
		while (m.find())
			code = m.group(1);
		return code;
	}

	static int signUp(String user, String password) {
		UserRegistrationInfo info = new UserRegistrationInfo();
		info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
		info.setUsername(user);
		info.setPassword(password);
		RegisterUserRequest req = new RegisterUserRequest();
		req.setRegistrationInfo(info);
		return run(req).getStatus();
	}

	static int verify(String user, String code) {
		VerifyEmailRequest req = new VerifyEmailRequest();
		req.setEmail(user);
		req.setCode(code);
		return run(req).getStatus();
	}

	/** logs in as the Login screen does, after dropping the previous user's credential */
	static int login(String user, String password) {
		manager().clearUserCredential();
		LoginRequest req = new LoginRequest();
		req.setUsername(user);
		req.setPassword(password);
		return run(req).getStatus();
	}

	static int logout() {
		return run(new LogoutRequest()).getStatus();
	}

	/** a new verified account, logged in with its endpoint and certificate */
	static void account(String user, String password) {
		assertEquals(0, signUp(user, password));
		assertEquals(0, verify(user, printedCode(user)));
		assertEquals(0, login(user, password));
	}
}
