package com.belvivik.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.stage.Stage;

import stubs.vault.VaultStub;

/** Job tests: the program started as Vault.start starts it, against the stand-in service (one per test JVM). */
public final class AppHarness {
	public static VaultStub stub;
	public static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	/** a fresh home, the stand-in on a free port and the program showing its login window */
	public static synchronized void start() throws Exception {
		// A second call in the same JVM returns here, so every test class shares one service, one
		// console and one running program.
		if (stub != null) {
			return;
		}
		// Set before the service and the program start, so anything they resolve under the home
		// directory lands in an empty temporary directory.
		System.setProperty("user.home", Files.createTempDirectory("vault-home").toString());
		// Port 0 lets the system pick a free port; getPort gives the one actually bound.
		stub = VaultStub.start(0);
		// Autoflush makes each printed verification code visible in console before printedCode
		// reads it.
		stub.console = new PrintStream(console, true);
		// The toolkit must be running before fx can queue work on the JavaFX thread.
		toolkit();
		// belvivik.conf points the client at 127.0.0.1:8080; this JVM's service has a free port instead
		TaskManager.getInstance().getProxyManager().setApi(new ServiceApi("http", "127.0.0.1", stub.getPort(), "api"));
		// The Stage is created inside fx because JavaFX requires it to be built on the JavaFX
		// thread.
		fx(() -> { Vault.getInstance().start(new Stage()); return null; });
		await(() -> showing(Vault.WindowType.LOGIN));
	}

	/** an account with a verified e-mail, made as the sign-up and verification screens make it */
	public static void signUp(String user, String password) throws Exception {
		RegisterUserRequest register = new RegisterUserRequest();
		UserRegistrationInfo info = new UserRegistrationInfo();
		info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
		info.setUsername(user);
		info.setPassword(password);
		register.setRegistrationInfo(info);
		assertEquals(0, dispatch(register).getStatus());
		VerifyEmailRequest verify = new VerifyEmailRequest();
		verify.setEmail(user);
		// The code is read from the service's console output, so registration must succeed first.
		verify.setCode(printedCode(user));
		assertEquals(0, dispatch(verify).getStatus());
	}

	/** logs in from the login window and waits for the main window's first folder */
	public static void login(String user, String password) throws Exception {
		fx(() -> { Vault.getLogin().setFieldsAndLogin(user, password); return null; });
		await(() -> showing(Vault.WindowType.MAIN) && MainUI.getInstance().getCurrentSubFolder() != null);
	}

	/** the last e-mail verification code the service printed for this user */
	public static String printedCode(String user) {
		// The address is quoted so characters like '.' and '+' match literally. Every match is
		// scanned and the last one is kept, so a resent code wins. The result is null if nothing
		// was printed.
		Matcher m = Pattern.compile("code for " + Pattern.quote(user) + ": (\\d+)").matcher(console.toString());
		String code = null;
		while (m.find()) {
			code = m.group(1);
		}
		return code;
	}

	public static boolean showing(Vault.WindowType type) {
		Stage stage = Vault.getInstance().getWindow(type);
		return stage != null && stage.isShowing();
	}

	/** a request dispatched as the screens dispatch it, waiting for its result */
	@SuppressWarnings("unchecked")
	public static <T extends ServiceProxyResult> T dispatch(ServiceProxyRequest request) throws Exception {
		CompletableFuture<ServiceProxyResult> result = new CompletableFuture<>();
		TaskManager.getInstance().dispatch(new ProxyTask(request) {
			@Override
			public void onCompleted(ServiceProxyResult r) {
				result.complete(r);
			}
		});
		// The caller's T must match the result class this request yields, or the cast fails where
		// the result is assigned. After 60 s this throws TimeoutException.
		return (T) result.get(60, TimeUnit.SECONDS);
	}

	/** the JavaFX toolkit, started once per JVM */
	public static void toolkit() {
		try {
			// startup throws IllegalStateException when the toolkit is already up.
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
	}

	public static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(call.call());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		});
		// Calling fx from the JavaFX thread itself blocks that thread until this 60 s timeout.
		return future.get(60, TimeUnit.SECONDS);
	}

	/** waits up to a minute for a condition checked on the JavaFX thread */
	public static void await(Callable<Boolean> condition) throws Exception {
		boolean met = fx(condition);
		// This allows up to 600 retries of 100 ms each, about one minute plus the time the checks
		// take.
		for (int i = 0; i < 600 && !met; i++) {
			Thread.sleep(100);
			met = fx(condition);
		}
		assertTrue(met);
	}
}
