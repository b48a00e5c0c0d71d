package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 4: the program starts at its login window; a wrong password is refused with the service's message,
 * the right one opens the main window at My Documents. */
class VaultStartTest {
	@Test
	void startShowsLoginWrongPasswordRefusedRightOneOpensMyDocuments() throws Exception {
		start();
		assertTrue(fx(() -> Vault.getInstance().getWindow(Vault.WindowType.LOGIN).getScene().lookup("#loginPane") != null));
		// The nanoTime suffix makes a new account on every run.
		String user = "start-" + System.nanoTime() + "@test.example";
		signUp(user, "start-pass");

		Login login = Vault.getLogin();
		fx(() -> { login.setFieldsAndLogin(user, "wrong-pass"); return null; });
		// The message appears only once the service has answered, so it is awaited.
		await(() -> !login.errorMsgTarget.getText().isEmpty());
		assertEquals(TextHelper.get("loginFailed"), fx(() -> login.errorMsgTarget.getText()));
		// After the refusal, the main window stays closed.
		assertFalse(fx(() -> showing(Vault.WindowType.MAIN)));

		login(user, "start-pass");
		assertEquals(FolderType.Document, fx(() -> MainUI.getInstance().getCurrentSubFolder().getType()));
		// A sign-in from this window is recorded as the LOGIN_BELVIVIK type.
		assertEquals(SettingsManager.LOGIN_BELVIVIK, SettingsManager.getInstance().getLoginType());
	}
}
