package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.UpdateUserInfoRequest;
import com.belvivik.vault.Vault.WindowType;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.PromptOAuthSelect;
import com.belvivik.vault.dialog.PromptOtpEntry;
import com.belvivik.vault.dialog.PromptSecurityGateway;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 2-6 from the login window: sign up, verify the e-mail, the other logins, forced password change, certificate recovery. */
class AccountJobsTest {
	@BeforeAll
	static void up() throws Exception {
		// start() launches the program and its service stub once for every job.
		start();
	}

	/** each job starts at the login window, as sign-out leaves it (MainUI.doClose) */
	@BeforeEach
	void atLogin() throws Exception {
		// Also called inside the jobs to get back to the login window between steps.
		fx(() -> { Vault.getInstance().switchWindow(WindowType.MAIN, WindowType.LOGIN); return null; });
	}

	@Test
	void job2SignUp() throws Exception {
		// nanoTime keeps each user new, because accounts stay in the service between jobs and
		// runs.
		String user = "signup-" + System.nanoTime() + "@test.example";
		signUpScreen(user);
		// the account exists with that password: the login the sign-up makes asks for its e-mail code
		await(() -> showing(WindowType.VERIFY_SIGN_UP));
		// The code printed by the service stands for the mail it sent.
		assertNotNull(printedCode(user));
		// the same e-mail can't sign up again
		atLogin();
		signUpScreen(user);
		// The refusal shows in the sign-up window itself.
		await(() -> TextHelper.get("msgSignUpUserExists").equals(message(root(WindowType.SIGN_UP)).getText()));
	}

	static void signUpScreen(String user) throws Exception {
		// Buttons and fields are found by their translated text, so these lookups follow
		// TextHelper.
		fx(() -> { button(root(WindowType.LOGIN), "signUp").fire(); return null; });
		await(() -> showing(WindowType.SIGN_UP));
		fx(() -> {
			Parent signUp = root(WindowType.SIGN_UP);
			field(signUp, "email").setText(user);
			field(signUp, "password").setText("sign-pass");
			field(signUp, "confirmPassword").setText("sign-pass");
			button(signUp, "createAccount").fire();
			return null;
		});
	}

	@Test
	void job3VerifySignUpWrongCodeResendThenVerify() throws Exception {
		String user = "verify-" + System.nanoTime() + "@test.example";
		// Registering through the service rather than the screens leaves the account unverified.
		register(user, "verify-pass");
		fx(() -> { Vault.getLogin().setFieldsAndLogin(user, "verify-pass"); return null; });
		await(() -> showing(WindowType.VERIFY_SIGN_UP));
		Parent verify = fx(() -> root(WindowType.VERIFY_SIGN_UP));
		fx(() -> { field(verify, "emailVerificationCode").setText("1"); button(verify, "verify").fire(); return null; });
		await(() -> TextHelper.get("msgFailedToVerify").equals(message(verify).getText()));
		fx(() -> { button(verify, "msgResendEmail").fire(); return null; });
		// Two prints of "code for <user>", the first code and the resent one, split the console
		// into 3 pieces.
		await(() -> console.toString().split(Pattern.quote("code for " + user)).length == 3);
		await(() -> TextHelper.get("msgResendEmail").equals(message(verify).getText()));
		fx(() -> { field(verify, "emailVerificationCode").setText(printedCode(user)); button(verify, "verify").fire(); return null; });
		// the verified account logs in
		await(() -> showing(WindowType.MAIN));
		assertEquals(user, TaskManager.getInstance().getUserCredential().getUsername());
	}

	@Test
	void job4MfaSecurityGatewayAndAutoLogin() throws Exception {
		// a link clicked once reads as before when the login window comes back
		fx(() -> { button(root(WindowType.LOGIN), "signUp").fire(); return null; });
		// The sign-up link is pressed once before coming back, so a visited style would show as a
		// different fill.
		atLogin();
		fx(() -> {
			// CSS is applied first so the fills compared are the current ones.
			root(WindowType.LOGIN).applyCss();
			assertEquals(button(root(WindowType.LOGIN), "forgotPassword").getTextFill(), button(root(WindowType.LOGIN), "signUp").getTextFill());
			return null;
		});
		String user = "mfa-" + System.nanoTime() + "@test.example";
		signUp(user, "mfa-pass");
		login(user, "mfa-pass");
		// the user turns on MFA (as on the web console); a login then asks for the code, again after a wrong one
		UpdateUserInfoRequest update = new UpdateUserInfoRequest();
		update.setUser(TaskManager.getInstance().getUserCredential().getUserId());
		update.setProfile(new UserProfileInfo());
		update.getProfile().setMfaType("GOOGLE");
		assertEquals(0, dispatch(update).getStatus());
		atLogin();
		fx(() -> { Vault.getLogin().setFieldsAndLogin(user, "mfa-pass"); return null; });
		// The wrong code brings a new prompt, and the next answer waits for that one and not this
		// one.
		Dialog wrong = answer(PromptOtpEntry.class, null, "1");
		// printed gives the latest code, since the wrong try may have printed one too.
		answer(PromptOtpEntry.class, wrong, printed("MFA code", user));
		await(() -> showing(WindowType.MAIN));
		// MFA is turned off again so the later logins in this job ask for no code.
		update.getProfile().setMfaType("NONE");
		assertEquals(0, dispatch(update).getStatus());

		// the security gateway with the one-time passcode from the user's token
		atLogin();
		// This sign-in at the stub makes it print the sign-in token read below.
		HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + stub.getPort() + "/api/signin"))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString("username=" + user + "&password=mfa-pass")).build(), HttpResponse.BodyHandlers.ofString());
		fx(() -> {
			Vault.getLogin().username.setText(user);
			Vault.getLogin().password.setText("mfa-pass");
			button(root(WindowType.LOGIN), "securityGatewayBtn").fire();
			return null;
		});
		Dialog gateway = answer(PromptSecurityGateway.class, null, "gw-1");
		answer(PromptOtpEntry.class, gateway, printed("sign-in token", user));
		await(() -> showing(WindowType.MAIN));
		// A gateway login is recorded as LOGIN_CMP.
		assertEquals(SettingsManager.LOGIN_CMP, SettingsManager.getInstance().getLoginType());

		// a login with "log in automatically" makes the next start log in by itself
		atLogin();
		// The box is ticked before the login so this login saves it.
		fx(() -> { Vault.getLogin().autoLogin.setSelected(true); Vault.getLogin().setFieldsAndLogin(user, "mfa-pass"); return null; });
		await(() -> showing(WindowType.MAIN));
		atLogin();
		// A new start stands for a restart, and it must reach MAIN with no input.
		fx(() -> { Vault.getInstance().start(new Stage()); return null; });
		await(() -> showing(WindowType.MAIN));
	}

	@Test
	void job5ResetAccountChangesPasswordAtLogin() throws Exception {
		String user = "reset-" + System.nanoTime() + "@test.example";
		signUp(user, "reset-pass");
		// "Forgot password?" opens the console's page: it refuses an unknown e-mail and mails a temporary password
		fx(() -> { button(root(WindowType.LOGIN), "forgotPassword").fire(); return null; });
		// webPage waits for a showing web view whose element "title" has this text.
		WebEngine page = webPage("Reset your password");
		submit(page, "email", "nobody@test.example");
		// The page refuses an unknown e-mail before any mail is sent.
		await(() -> text(page, "message").startsWith("Refused"));
		submit(page, "email", user);
		String temp = printed("temporary password", user);
		fx(() -> { Vault.getLogin().setFieldsAndLogin(user, temp); return null; });
		// A temporary password forces the password change window.
		await(() -> showing(WindowType.CHANGE_PASS));
		ChangePassword change = Vault.getChangePassword();
		fx(() -> {
			change.oldPassword.setText(temp);
			change.newPassword.setText("new-pass");
			change.confirmPassword.setText("other-pass");
			change.okButton.fire();
			// The mismatch shows at once inside the same FX call, without a service call.
			assertEquals(TextHelper.get("msgPasswordMismatch"), change.errorMsgTarget.getText());
			change.confirmPassword.setText("new-pass");
			change.okButton.fire();
			return null;
		});
		// After a change, the user is back at the login window.
		await(() -> showing(WindowType.LOGIN) && !showing(WindowType.CHANGE_PASS));
		login(user, "new-pass");
	}

	@Test
	void job6RecoverCertificateFromFileThenAccessCode() throws Exception {
		String user = "cert-" + System.nanoTime() + "@test.example";
		signUp(user, "cert-pass");
		login(user, "cert-pass");
		// The certificate saved on this computer is kept to compare against at the end.
		Certificate cert = SettingsManager.getInstance().getCertificate(TaskManager.getInstance().getUserCredential().getCertId());
		// The private field is set as the file chooser would set it, and the label is set to
		// match.
		Field chosen = RecoverCertificateController.class.getDeclaredField("localFile");
		chosen.setAccessible(true);
		// a saved certificate file restores it (chosen as the open button chooses it)
		File certFile = Files.writeString(Files.createTempFile("cert", ".json"), JsonUtil.toJsonString(cert)).toFile();
		atLogin();
		Parent fromFile = lostCertificate(user);
		chosen.set(Vault.getRecoverCertificate(), certFile);
		fx(() -> { ((Label) fromFile.lookup("#selectedFile")).setText(certFile.getAbsolutePath()); button(fromFile, "recover").fire(); return null; });
		await(() -> TextHelper.get("msgCertImported").equals(message(fromFile).getText()));
		fx(() -> { button(fromFile, "ok").fire(); return null; });
		login(user, "cert-pass");
		// lost again in the same run: a chosen file that isn't a certificate is refused; the access code restores it
		atLogin();
		Parent recover = lostCertificate(user);
		// "Get an access code": the console's page signs the account in and gives the code
		fx(() -> { ((ButtonBase) recover.lookup("#recoveryLink")).fire(); return null; });
		WebEngine page = webPage("Get an access code");
		submit(page, "email", user, "password", "cert-pass");
		await(() -> text(page, "message").startsWith("Access code: "));
		String code = fx(() -> text(page, "message").substring("Access code: ".length()));
		// This file is refused at once on the same press. The access code then restores the
		// certificate, and that result arrives later.
		File notCert = Files.writeString(Files.createTempFile("cert", ".json"), "not a certificate").toFile();
		chosen.set(Vault.getRecoverCertificate(), notCert);
		fx(() -> {
			((Label) recover.lookup("#selectedFile")).setText(notCert.getAbsolutePath());
			field(recover, "accessCode").setText(code);
			button(recover, "recover").fire();
			assertEquals(TextHelper.get("msgInvalidCertFile"), message(recover).getText());
			return null;
		});
		await(() -> TextHelper.get("msgCertImported").equals(message(recover).getText()));
		fx(() -> { button(recover, "ok").fire(); return null; });
		await(() -> showing(WindowType.LOGIN) && !showing(WindowType.RECOVER_CERT));
		login(user, "cert-pass");
		// The restored certificate must serialise exactly as the original.
		assertEquals(JsonUtil.toJsonString(cert), JsonUtil.toJsonString(SettingsManager.getInstance().getCertificate(cert.getId())));
	}

	@Test
	void job4OAuthLoginThroughTheProvidersPage() throws Exception {
		String user = "oauth-" + System.nanoTime() + "@test.example";
		signUp(user, "oauth-pass");
		// no saved token: the provider's sign-in page, which refuses a wrong password
		oauthLogin();
		WebEngine page = webPage("Sign in with google");
		submit(page, "email", user, "password", "wrong");
		await(() -> "Wrong e-mail or password.".equals(text(page, "message")));
		submit(page, "email", user, "password", "oauth-pass");
		await(() -> showing(WindowType.MAIN));
		assertEquals(user, TaskManager.getInstance().getUserCredential().getUsername());
		// after a restart the saved token logs in, with no page
		atLogin();
		fx(() -> { Vault.getInstance().start(new Stage()); return null; });
		// If the restart still shows the login window, the link is pressed again. The check below
		// makes sure no provider sign-in page appeared.
		if (!fx(() -> showing(WindowType.MAIN))) {
			oauthLogin();
		}
		await(() -> showing(WindowType.MAIN));
		assertEquals(user, TaskManager.getInstance().getUserCredential().getUsername());
		assertTrue(fx(() -> webPages().stream().noneMatch(p -> "Sign in with google".equals(text(p, "title")))));
	}

	/** the login window's OAuth link, then Google */
	static void oauthLogin() throws Exception {
		fx(() -> { button(root(WindowType.LOGIN), "oauthLogin").fire(); return null; });
		Pane layer = (Pane) Vault.getLogin().getDialogHelper().getContent();
		// Waits until the select dialog is last in the layer and fully faded in.
		await(() -> !layer.getChildren().isEmpty() && last(layer) instanceof PromptOAuthSelect && layer.getOpacity() >= 1);
		fx(() -> { button((Parent) last(layer), "googleLogin").fire(); return null; });
	}

	/** the loaded page with that heading in one of the program's web views */
	static WebEngine webPage(String heading) throws Exception {
		await(() -> webPages().stream().anyMatch(p -> heading.equals(text(p, "title"))));
		return fx(() -> webPages().stream().filter(p -> heading.equals(text(p, "title"))).findFirst().get());
	}

	static List<WebEngine> webPages() {
		// Only showing windows whose root is a web view count.
		return Window.getWindows().stream().filter(w -> w.isShowing() && w.getScene().getRoot() instanceof WebView)
				.map(w -> ((WebView) w.getScene().getRoot()).getEngine()).toList();
	}

	static String text(WebEngine page, String id) {
		// No document gives "". A missing element comes back as the text "undefined".
		return page.getDocument() == null ? "" : String.valueOf(page.executeScript("(document.getElementById('" + id + "') || {}).textContent"));
	}

	/** fills a page's fields (id, value, ...) and presses its button */
	static void submit(WebEngine page, String... fields) throws Exception {
		fx(() -> {
			// Values come in id, value pairs, and an odd last item is ignored.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				page.executeScript("document.getElementById('" + fields[i] + "').value = '" + fields[i + 1] + "'");
			}
			return page.executeScript("document.getElementById('send').click()");
		});
	}

	/** the certificate lost on this computer: the login opens the recovery window, ready to recover */
	static Parent lostCertificate(String user) throws Exception {
		// Clearing the local certificates is what sends the next login to recovery.
		assertTrue(SettingsManager.getInstance().clearCertificates());
		fx(() -> { Vault.getLogin().setFieldsAndLogin(user, "cert-pass"); return null; });
		await(() -> showing(WindowType.RECOVER_CERT));
		Parent recover = fx(() -> root(WindowType.RECOVER_CERT));
		assertTrue(fx(() -> button(recover, "recover").isVisible()));
		return recover;
	}

	/** an account waiting for its e-mail verification */
	static void register(String user, String password) throws Exception {
		RegisterUserRequest register = new RegisterUserRequest();
		UserRegistrationInfo info = new UserRegistrationInfo();
		info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
		info.setUsername(user);
		info.setPassword(password);
		register.setRegistrationInfo(info);
		assertEquals(0, dispatch(register).getStatus());
	}

	/** the last value the service printed as "<what> for <user>: <value>" */
	static String printed(String what, String user) throws Exception {
		// The value runs up to the next whitespace.
		Pattern pattern = Pattern.compile(Pattern.quote(what + " for " + user) + ": (\\S+)");
		await(() -> pattern.matcher(console.toString()).find());
		Matcher m = pattern.matcher(console.toString());
		String value = null;
		// The last match wins, because resends and retries print again.
		while (m.find()) {
			value = m.group(1);
		}
		return value;
	}

	/** waits for a new dialog of a type shown (faded in) in the login window's layer, fills its first field, presses OK */
	static Dialog answer(Class<? extends Dialog> type, Dialog previous, String value) throws Exception {
		Pane layer = (Pane) Vault.getLogin().getDialogHelper().getContent();
		// Requiring a dialog other than previous makes a retry wait for the next prompt.
		await(() -> !layer.getChildren().isEmpty() && type.isInstance(last(layer)) && last(layer) != previous
				&& layer.isVisible() && layer.getOpacity() >= 1);
		return fx(() -> {
			Dialog dialog = (Dialog) last(layer);
			// The dialog's first text field gets the value.
			node(dialog, TextField.class, f -> true).setText(value);
			((ButtonBase) dialog.lookup("#okButton")).fire();
			return dialog;
		});
	}

	static Node last(Pane layer) {
		List<Node> children = layer.getChildren();
		// The last child is the topmost dialog. Callers check for an empty layer first, since get
		// would throw.
		return children.get(children.size() - 1);
	}

	static Parent root(WindowType type) {
		return Vault.getInstance().getWindow(type).getScene().getRoot();
	}

	static TextField field(Parent root, String promptKey) {
		return node(root, TextField.class, f -> TextHelper.get(promptKey).equals(f.getPromptText()));
	}

	static ButtonBase button(Parent root, String textKey) {
		return node(root, ButtonBase.class, b -> TextHelper.get(textKey).equals(b.getText()));
	}

	static Text message(Parent root) {
		// Every window shows its messages in the Text with id errorMsgTarget.
		return node(root, Text.class, t -> "errorMsgTarget".equals(t.getId()));
	}

	/** the first node of a type under root that passes the check */
	static <T extends Node> T node(Parent root, Class<T> type, Predicate<T> check) {
		// Depth-first in child order. A node is tested before its children, and null means no
		// match.
		for (Node n : root.getChildrenUnmodifiable()) {
			if (type.isInstance(n) && check.test(type.cast(n))) {
				return type.cast(n);
			}
			T found = n instanceof Parent p ? node(p, type, check) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
