package com.belvivik.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.client.common.PasswordResetClient;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.coreproxy.ws.proxy.UserRegistrationProxy;
import com.belvivik.coreproxy.ws.proxy.VerificationProxy;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

import stubs.vault.VaultStub;

/** The login job through what the login screen calls, against the stand-in service. */
class LoginTest {

	static <T> T fx(Callable<T> call) throws Exception {
		CompletableFuture<T> future = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				future.complete(call.call());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		});
		return future.get();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600 && !fx(condition); i++) {
			Thread.sleep(100);
		}
		assertTrue(fx(condition));
	}

	static boolean showing(Vault.WindowType type) {
		Stage stage = Vault.getInstance().getWindow(type);
		return stage != null && stage.isShowing();
	}

	@Test
	void loginWrongPasswordThenForcedChangeThenMainWindow() throws Exception {
		System.setProperty("user.home", Files.createTempDirectory("login-test").toString());
		VaultStub stub = VaultStub.start(0);
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		stub.console = new PrintStream(console, true);
		try {
			Platform.startup(() -> {});
		} catch (IllegalStateException e) {
			// already started
		}
		CoreServiceProxyManager manager = TaskManager.getInstance().getProxyManager();
		manager.setApi(new ServiceApi("http", "127.0.0.1", stub.getPort(), "api"));

		// an account with a verified e-mail
		String user = "login-" + System.nanoTime() + "@test.example";
		RegisterUserRequest register = new RegisterUserRequest();
		UserRegistrationInfo info = new UserRegistrationInfo();
		info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
		info.setUsername(user);
		info.setPassword("first-pass");
		register.setRegistrationInfo(info);
		assertEquals(0, new UserRegistrationProxy(manager).doRegisterUser(register).getStatus());
		Matcher code = Pattern.compile("code for " + Pattern.quote(user) + ": (\\d+)").matcher(console.toString());
		assertTrue(code.find());
		VerifyEmailRequest verify = new VerifyEmailRequest();
		verify.setEmail(user);
		verify.setCode(code.group(1));
		assertEquals(0, new VerificationProxy(manager).doVerifyEmail(verify).getStatus());

		// the main window is a bare stage here: the switch to it is what the login reaches (MainUI isn't built,
		// so the close accelerator switchWindow sets after showing it fails; SearchBoxTest opens the real one)
		Stage mainStage = fx(() -> new Stage());
		Login login = fx(() -> {
			Vault.getInstance().setWindow(Vault.WindowType.MAIN, mainStage);
			Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.LOGIN);
			return Vault.getLogin();
		});

		// the recover-certificate window opens with its controller
		fx(() -> { Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.RECOVER_CERT); return null; });
		assertTrue(fx(() -> showing(Vault.WindowType.RECOVER_CERT)
				&& Vault.getRecoverCertificate().getDialogHelper().getContent().getScene() != null));
		fx(() -> { Vault.getInstance().switchWindow(Vault.WindowType.RECOVER_CERT, Vault.WindowType.LOGIN); return null; });

		// a wrong password shows the service's status message
		fx(() -> { login.setFieldsAndLogin(user, "wrong-pass"); return null; });
		await(() -> !login.errorMsgTarget.getText().isEmpty());
		assertEquals(TextHelper.get("loginFailed"), fx(() -> login.errorMsgTarget.getText()));
		assertFalse(mainStage.isShowing());

		// a reset account (RESET_PASS, temporary password mailed) is sent to the change password window; the change leads back to login
		assertTrue(new PasswordResetClient(manager).reset(user, null));
		Matcher temp = Pattern.compile("temporary password for " + Pattern.quote(user) + ": (\\S+)").matcher(console.toString());
		assertTrue(temp.find());
		String tempPass = temp.group(1);
		fx(() -> { login.setFieldsAndLogin(user, tempPass); return null; });
		await(() -> showing(Vault.WindowType.CHANGE_PASS));
		ChangePassword change = Vault.getChangePassword();
		fx(() -> {
			change.oldPassword.setText(tempPass);
			change.newPassword.setText("second-pass");
			change.confirmPassword.setText("second-pass");
			change.okButton.fire();
			return null;
		});
		await(() -> showing(Vault.WindowType.LOGIN) && !showing(Vault.WindowType.CHANGE_PASS));
		assertEquals(TextHelper.get("msgPasswordChanged"), fx(() -> login.errorMsgTarget.getText()));

		// the old password no longer works; the new one reaches the main window
		fx(() -> { login.errorMsgTarget.setText(""); login.setFieldsAndLogin(user, "first-pass"); return null; });
		await(() -> !login.errorMsgTarget.getText().isEmpty());
		assertEquals(TextHelper.get("loginFailed"), fx(() -> login.errorMsgTarget.getText()));
		fx(() -> { login.setFieldsAndLogin(user, "second-pass"); return null; });
		await(() -> mainStage.isShowing());
		assertEquals(SettingsManager.LOGIN_BELVIVIK, SettingsManager.getInstance().getLoginType());
		// leave no bare main window to other tests in this JVM
		fx(() -> { mainStage.hide(); return ((Map<?, ?>) field(Vault.getInstance(), "windows")).remove(Vault.WindowType.MAIN); });
		stub.stop();
	}

	static Object field(Object target, String name) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}
}
