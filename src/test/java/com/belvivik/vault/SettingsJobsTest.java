package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.Version;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.common.VersionUpdater;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.LanguagePreference;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 26, 27, 29, 30 and last 28 from the main window, against the stand-in service. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsJobsTest {
	/**
	 * This stays null until the first call to loggedIn. Every test calls loggedIn, so any test can
	 * run alone and still sign up once.
	 */
	static String user;

	static void loggedIn() throws Exception {
		if (user == null) {
			// the update check's fixed outside address stays unreached: https goes to a closed local port
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", "9");
			start();
			stub.company = true;  // an account of the company (the stand-in started with "company")
			user = "settings-" + System.nanoTime() + "@test.example";
			signUp(user, "first-pass");
			login(user, "first-pass");
		}
	}

	static Object field(Object target, String name) throws Exception {
		// Only fields declared on the runtime class itself are found. An inherited field throws
		// NoSuchFieldException.
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T node(Stage stage, String id) {
		return (T) stage.getScene().lookup("#" + id);
	}

	static List<String> programThreads() {
		return Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
				.filter(n -> n.equals("JavaFX Application Thread") || n.startsWith("KryptosTask-") || n.startsWith("Timer-")).toList();
	}

	static Stage mainStage() {
		return Vault.getInstance().getWindow(Vault.WindowType.MAIN);
	}

	static Stage settings() throws Exception {
		return (Stage) field(MainUI.getInstance(), "settingsStage");
	}

	/** the texts shown under a node (labels, dialog texts) */
	static List<String> texts(Node root) {
		List<String> all = new ArrayList<>();
		if (root instanceof Label l) all.add(l.getText());
		if (root instanceof Text t) all.add(t.getText());
		// A Label is also a Parent, so its skin's Text can add the same string again. Callers only
		// test contains or anyMatch, so the duplicates do no harm.
		if (root instanceof Parent p) p.getChildrenUnmodifiable().forEach(n -> all.addAll(texts(n)));
		return all;
	}

	static void fire(Stage stage, String id) throws Exception {
		fx(() -> { ((Button) node(stage, id)).fire(); return null; });
	}

	/** a second endpoint of the user on the service, with a copy of the first one's certificate */
	@SuppressWarnings("unchecked")
	static void addSecondEndpoint() throws Exception {
		Map<String, Map<String, Object>> endpoints = (Map<String, Map<String, Object>>) field(stub, "endpoints");
		Map<String, Map<String, Object>> certs = (Map<String, Map<String, Object>>) field(stub, "certs");
		// These are shallow copies of the first endpoint and the first certificate, so the
		// originals stay as they were.
		Map<String, Object> ep = new HashMap<>(endpoints.values().iterator().next()), cert = new HashMap<>(certs.values().iterator().next());
		// The nested public-key map is copied too. Otherwise setting its id would also rename the
		// first certificate's key.
		Map<String, Object> pub = new HashMap<>((Map<String, Object>) cert.get("pub"));
		pub.put("id", "second-cert");
		ep.putAll(Map.of("id", "second-ep", "assetTag", "second-laptop"));
		cert.putAll(Map.of("id", "second-cert", "epid", "second-ep", "pub", pub));
		endpoints.put("second-ep", ep);
		certs.put("second-cert", cert);
	}

	static void selectTab(TabPane tabs, String id) {
		tabs.getSelectionModel().select(tabs.getTabs().stream().filter(t -> id.equals(t.getId())).findFirst().get());
	}

	@Test
	@Order(1)
	@SuppressWarnings("unchecked")
	void job26Settings() throws Exception {
		loggedIn();
		fire(mainStage(), "SettingsButton");
		await(() -> settings() != null && settings().isShowing());
		Stage s = settings();
		TabPane tabs = fx(() -> node(s, "tabPane"));
		// a company account's circles tab lists the company's circle
		assertEquals(List.of("prefTab", "endpointsTab", "circlesTab", "passwordTab", "dataPrivacyTab"), fx(() -> tabs.getTabs().stream().map(Tab::getId).toList()));
		fx(() -> { selectTab(tabs, "circlesTab"); return null; });
		await(() -> ((ScrollPane) node(s, "myCirclesList")).getContent() != null
				&& texts(((ScrollPane) node(s, "myCirclesList")).getContent()).contains(TextHelper.get("name") + ": Everyone"));
		// with the date it was registered
		String registered = TextHelper.get("registered") + ": ";
		assertTrue(fx(() -> texts(((ScrollPane) node(s, "myCirclesList")).getContent())).stream()
				.anyMatch(t -> t.startsWith(registered) && !t.equals(registered)));

		// language: the texts switch and the profile stores it
		Map<String, Object> profile = (Map<String, Object>) field(((Map<?, ?>) field(stub, "users")).get(user), "profile");
		String english = fx(() -> tabs.getTabs().get(0).getText());
		fx(() -> { ((ComboBox<LanguagePreference>) node(s, "languageSelect")).setValue(LanguagePreference.CHINESE); return null; });
		await(() -> "ZH".equals(profile.get("language")) && TextHelper.get("preference").equals(tabs.getTabs().get(0).getText()));
		// This makes sure the two languages really differ, so the Chinese wait could not pass on
		// unchanged text.
		assertFalse(english.equals(TextHelper.get("preference")));
		fx(() -> { ((ComboBox<LanguagePreference>) node(s, "languageSelect")).setValue(LanguagePreference.ENGLISH); return null; });
		await(() -> "EN".equals(profile.get("language")) && english.equals(tabs.getTabs().get(0).getText()));

		// endpoints: a second endpoint of the user is listed; its sync licenses the user's document to it
		File file = Files.createTempDirectory("sync").resolve("synced.txt").toFile();
		Files.writeString(file.toPath(), "synced");
		fx(() -> { new DocumentHelper().dropFiles(MainUI.getInstance().getCurrentSubFolder(), List.of(file)); return null; });
		List<Map<String, Object>> licenses = (List<Map<String, Object>>) field(field(stub, "docs"), "licenses");
		// The first upload is licensed once, before the second endpoint exists. Only the sync can
		// then add a license for second-cert.
		await(() -> licenses.size() == 1);
		addSecondEndpoint();
		fx(() -> { selectTab(tabs, "endpointsTab"); return null; });
		fire(s, "epRefreshBtn");
		await(() -> texts(((ScrollPane) node(s, "myEndpointsList")).getContent()).stream().anyMatch(t -> t.contains("second-laptop")));
		fx(() -> { ((GridPane) ((ScrollPane) node(s, "myEndpointsList")).getContent()).getChildren().stream()
				.filter(n -> n instanceof Button && n.isVisible()).map(n -> (Button) n).findFirst().get().fire(); return null; });
		await(() -> licenses.stream().anyMatch(l -> "second-cert".equals(l.get("recipient"))) && texts(s.getScene().getRoot()).contains(TextHelper.get("epSyncDone")));
		// Closing the done dialog keeps it from covering the controls the later steps use.
		fx(() -> { ((Button) s.getScene().lookup("#ModalDialog #okButton")).fire(); return null; });

		// cache usage, and its clearing shows the new usage
		fx(() -> { selectTab(tabs, "dataPrivacyTab"); return null; });
		await(() -> !((Label) node(s, "cacheUsageTxt")).getText().isEmpty() && !((Label) node(s, "cloudUsageTxt")).getText().isEmpty());
		// after an upload the cloud usage's refresh shows the grown figure
		String used = fx(() -> ((Label) node(s, "cloudUsageTxt")).getText());
		// The count is taken before the next upload, so the wait below needs a new license.
		int uploaded = licenses.size();
		// 4000 characters, so the cloud usage shown after the refresh differs from before.
		File more = Files.writeString(file.toPath().resolveSibling("more.txt"), "more".repeat(1000)).toFile();
		fx(() -> { new DocumentHelper().dropFiles(MainUI.getInstance().getCurrentSubFolder(), List.of(more)); return null; });
		await(() -> licenses.size() > uploaded);
		fire(s, "btnRefreshCloudUsage");
		await(() -> !used.equals(((Label) node(s, "cloudUsageTxt")).getText()));
		String before = fx(() -> ((Label) node(s, "cacheUsageTxt")).getText());
		fire(s, "btnClearCache");
		await(() -> !before.equals(((Label) node(s, "cacheUsageTxt")).getText()));

		// change password (the new one logs in: job 28)
		fx(() -> {
			selectTab(tabs, "passwordTab");
			((PasswordField) node(s, "oldPassword")).setText("first-pass");
			((PasswordField) node(s, "newPassword")).setText("second-pass");
			((PasswordField) node(s, "confirmPassword")).setText("second-pass");
			return null;
		});
		fire(s, "chgPwdOkBtn");
		await(() -> TextHelper.get("msgPasswordChanged").equals(((Label) node(s, "chgPwdErrLabel")).getText()));
		fx(() -> { MainUI.getInstance().toggleSettings(); return null; });
		assertFalse(fx(() -> s.isShowing()));
	}

	@Test
	@Order(2)
	void job27Help() throws Exception {
		loggedIn();
		// Hiding settings first makes this test start the same whether or not job 26 ran.
		fx(() -> { MainUI.getInstance().hideSettings(); return null; });
		fire(mainStage(), "helpButton");
		Stage help = (Stage) field(MainUI.getInstance(), "helpStage");
		await(() -> help.isShowing());
		assertEquals(TextHelper.get("help"), fx(() -> ((Label) node(help, "helpLabel")).getText()));
		assertFalse(fx(() -> ((Hyperlink) node(help, "menuHelpFAQ")).isVisible()));
		fx(() -> { MainUI.getInstance().toggleHelp(); return null; });
		assertFalse(fx(() -> help.isShowing()));
	}

	@Test
	@Order(3)
	void job29UpdateCheck() throws Exception {
		loggedIn();
		// the version file's address is fixed in the code (nothing points it elsewhere): the check runs as it would
		// after reading a version, its fetch failing against the closed local port
		VersionUpdater updater = VersionUpdater.getInstance();
		Field latest = VersionUpdater.class.getDeclaredField("latestVersion");
		latest.setAccessible(true);
		Method check = VersionUpdater.class.getDeclaredMethod("checkVersion");
		check.setAccessible(true);
		Parent layer = (Parent) MainUI.getInstance().getDialogHelper().getContent();

		// Together, 3.3.3 and 3.3.10 check that version parts compare as numbers: as text,
		// "3.3.10" sorts before "3.3.3".
		latest.set(updater, new Version("3.3.3"));
		// The private check is invoked on the test thread. The prompt it raises is awaited on the
		// dialog layer.
		check.invoke(updater);
		assertFalse(updater.updateAvailable());
		assertTrue(fx(() -> layer.getChildrenUnmodifiable().isEmpty()));

		latest.set(updater, new Version("3.3.10"));
		check.invoke(updater);
		assertTrue(updater.updateAvailable());
		await(() -> texts(layer).contains(TextHelper.get("promptDownloadUpdate", updater.getLatestVersion())));
		fx(() -> { ((Button) layer.lookup("#cancelButton")).fire(); return null; });
		fx(() -> { MainUI.getInstance().showSettings(); return null; });
		assertEquals(TextHelper.get("updateLinkNewVersionAvailable"), fx(() -> ((Hyperlink) node(settings(), "updateLink")).getText()));
		fx(() -> { MainUI.getInstance().hideSettings(); return null; });
	}

	@Test
	@Order(4)
	void job30NotificationsAndStatus() throws Exception {
		loggedIn();
		ImageView icon = fx(() -> (ImageView) mainStage().getScene().lookup("#connectionStatus"));
		Image online = fx(() -> icon.getImage());
		assertTrue(fx(() -> MainUI.getInstance().isLoggedIn()));
		stub.stop();
		try {
			// a reload finds no service: the notification bar shows the warning
			fx(() -> { MainUI.getInstance().reload(); return null; });
			String warning = TextHelper.get("listDocumentsError", user, "/", StatusCode.toString(StatusCode.CLIENT_CONNECT_FAILED));
			await(() -> MainUI.getInstance().getNotifyBar().isVisible() && texts(MainUI.getInstance().getNotifyBar()).contains(warning));
			// and the status icon shows offline
			await(() -> !MainUI.getInstance().isLoggedIn() && icon.getImage() != online);
		} finally {
			// Restarting in finally brings the service back for the later tests even when a wait
			// above fails.
			stub.restart();
		}
		// the service back: the next request shows online again
		Image offline = fx(() -> icon.getImage());
		fx(() -> { MainUI.getInstance().reload(); return null; });
		await(() -> MainUI.getInstance().isLoggedIn() && icon.getImage() != offline);
	}

	/** whether the session the client holds is open on the service */
	static boolean sessionOpen(String sid) throws Exception {
		return ((Map<?, ?>) field(stub, "sessions")).containsKey(sid);
	}

	static String sid() {
		return TaskManager.getInstance().getUserCredential().getSessionId();
	}

	/**
	 * Order 9 runs this after every other test, because it signs out and quits the program.
	 */
	@Test
	@Order(9)
	void job28SignOutThenQuit() throws Exception {
		loggedIn();
		String sid = sid();
		assertTrue(sessionOpen(sid));
		// sign out from the settings: back at the login window, the session closed
		fire(mainStage(), "SettingsButton");
		await(() -> settings().isShowing());
		fire(settings(), "signoutBtn");
		Parent layer = (Parent) MainUI.getInstance().getDialogHelper().getContent();
		await(() -> layer.lookup("#okButton") != null);
		fx(() -> { ((Button) layer.lookup("#okButton")).fire(); return null; });
		await(() -> showing(Vault.WindowType.LOGIN) && !showing(Vault.WindowType.MAIN));
		// Polls up to 30 seconds for the service to close the session.
		for (int i = 0; i < 300 && sessionOpen(sid); i++) {
			Thread.sleep(100);
		}
		assertFalse(sessionOpen(sid));

		// another account logging in next gets its own settings
		String other = "other-" + System.nanoTime() + "@test.example";
		signUp(other, "other-pass");
		login(other, "other-pass");
		fire(mainStage(), "SettingsButton");
		await(() -> settings() != null && settings().isShowing() && ((Button) node(settings(), "signoutBtn")).getText().endsWith(": " + other));
		// Closing with true returns to the login window, so the first user can log in again below.
		fx(() -> { MainUI.getInstance().close(true); return null; });
		await(() -> showing(Vault.WindowType.LOGIN) && !showing(Vault.WindowType.MAIN));

		// a second login (with the password changed in the settings) reaches the user's documents again
		login(user, "second-pass");
		await(() -> MainUI.getInstance().getCurrentSubFolder().getModel().getDocuments().stream().anyMatch(d -> "synced".equals(d.getFileName())));

		// quit: every window closes, the session is closed and the workers stop
		await(() -> sid() != null);  // the documents may show from the cache before the login's session is kept
		String sid2 = sid();
		assertTrue(sessionOpen(sid2));
		fx(() -> { MainUI.getInstance().getCloseBtn().fire(); return null; });
		for (int i = 0; i < 300 && sessionOpen(sid2); i++) {
			Thread.sleep(100);
		}
		assertFalse(sessionOpen(sid2));
		// Quitting must close every window, including the login window.
		assertTrue(Window.getWindows().isEmpty());
		// the program ends: its JavaFX thread, task threads and notification timer are gone
		for (int i = 0; i < 300 && !programThreads().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals(List.of(), programThreads());
	}
}
