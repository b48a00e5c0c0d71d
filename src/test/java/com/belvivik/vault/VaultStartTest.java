package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.vault.document.FolderType;

import org.junit.jupiter.api.Test;

/** Job 1: the program starts at its login window; a login opens the main window at My Documents. */
class VaultStartTest {
	@Test
	void startShowsLoginThenLoginOpensMyDocuments() throws Exception {
		start();
		assertTrue(fx(() -> Vault.getInstance().getWindow(Vault.WindowType.LOGIN).getScene().lookup("#loginPane") != null));
		String user = "start-" + System.nanoTime() + "@test.example";
		signUp(user, "start-pass");
		login(user, "start-pass");
		assertEquals(FolderType.Document, fx(() -> MainUI.getInstance().getCurrentSubFolder().getType()));
	}
}
