package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static com.belvivik.vault.document.DocumentFactory.INBOX_ROOT_NAME;
import static com.belvivik.vault.document.DocumentFactory.OUTBOX_ROOT_NAME;
import static org.junit.jupiter.api.Assertions.*;

import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.ShareDialog;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.DocumentHistoryItemModel;
import com.belvivik.vault.model.UserActivityItemModel;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tab;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 24 (share) and 25 (reports) from the program's start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShareReportJobsTest {
	/**
	 * The one password for both accounts; relogin always signs in with it, whichever user it is
	 * given.
	 */
	static final String PW = "jobs-pass";
	/**
	 * The nanoTime suffixes make both accounts new on every run, so the sign-ups don't clash with
	 * earlier runs; chart(4) tells them apart by the "owner-" prefix.
	 */
	static final String owner = "owner-" + System.nanoTime() + "@test.org", other = "other-" + System.nanoTime() + "@test.org";

	// two accounts of the company (the stand-in started with "company"), on this one installation
	@BeforeAll
	static void up() throws Exception {
		start();
		// Set before either sign-up, so both accounts get the company reports that reports()
		// asserts, user activity and document usage among them.
		stub.company = true;
		signUp(owner, PW);
		signUp(other, PW);
		// The tests begin signed in as the owner; relogin returns at once when she is already the
		// signed-in user.
		relogin(owner);
	}

	/**
	 * The order matters: topCharts counts the open made here and the save made in share().
	 */
	@Test
	@Order(1)
	void reports() throws Exception {
		Document doc = upload("report", ".txt", new byte[1000]);
		// This open is what the usage chart and the top-10 viewed chart later count.
		fx(() -> { new DocumentHelper().openDocument(doc, MainUI.getInstance().getCurrentSubFolder()); return null; });  // an OPEN event
		await(() -> Window.getWindows().stream().anyMatch(w -> w instanceof DocumentView && !((DocumentView) w).isBusy()));
		fx(() -> { ((Button) MainUI.getInstance().getMainScene().lookup("#ReportsButton")).fire(); return null; });
		// a company account: usage, the top-10 charts (read last), user activity and document usage
		TreeView<String> tree = reportsTree();
		assertEquals(List.of("usage", "top10ViewedDocuments", "top10SharedDocuments", "top10DownloadedDocuments", "top10LoginUsers",
				"userActivityHistory", "userDocumentUsageHistory").stream().map(TextHelper::get).toList(),
				fx(() -> tree.getRoot().getChildren().stream().map(i -> i.getValue()).toList()));
		await(() -> report(XYChart.class) != null && !report(XYChart.class).getData().isEmpty()
				&& !((XYChart<?, ?>) report(XYChart.class)).getData().get(0).getData().isEmpty());
		// The 1000-byte upload is plotted divided by 1E09: 1000 / 1E09 = 1.0E-6.
		assertEquals(1000 / 1E09, fx(() -> ((XYChart<?, Number>) report(XYChart.class)).getData().get(0).getData().get(0).getYValue()));
		// the date stands under its point
		XYChart<String, Number> usage = report(XYChart.class);
		String date = fx(() -> usage.getData().get(0).getData().get(0).getXValue());
		// Awaited rather than read once, because tick marks are placed by a later layout pass.
		await(() -> usage.getXAxis().getTickMarks().stream()
				.anyMatch(t -> t.getValue().equals(date) && t.getPosition() == usage.getXAxis().getDisplayPosition(date)));
		// Index 5 is userActivityHistory in the order asserted above; the LOGIN rows come from the
		// sign-ins in up().
		fx(() -> { tree.getSelectionModel().select(tree.getRoot().getChildren().get(5)); return null; });
		await(() -> report(TableView.class) != null && report(TableView.class).getItems().stream()
				.anyMatch(i -> "LOGIN".equals(((UserActivityItemModel) i).getType())));
		// Index 6 is userDocumentUsageHistory; the "report" row comes from the upload and open
		// above.
		fx(() -> { tree.getSelectionModel().select(tree.getRoot().getChildren().get(6)); return null; });
		await(() -> report(TableView.class) != null && report(TableView.class).getItems().stream()
				.anyMatch(i -> i instanceof DocumentHistoryItemModel && "report".equals(((DocumentHistoryItemModel) i).getDocumentName())));
		// Back to Documents, so the next test's folder lookups find the folder view rather than
		// the reports view.
		fx(() -> { ((Button) MainUI.getInstance().getMainScene().lookup("#DocumentsButton")).fire(); return null; });
	}

	@SuppressWarnings("unchecked")
	static TreeView<String> reportsTree() throws Exception {
		// In the reports view, the reports tree sits in the same split pane under the folder
		// tree's id.
		return fx(() -> (TreeView<String>) ((SplitPane) MainUI.getInstance().getMainScene().lookup("#subFolder-splitpane")).lookup("#rootFolder-tree"));
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T report(Class<T> type) {
		// Item 1 of the split pane holds the report. The first node of the type is returned, or
		// null until it is built, which the awaits poll for.
		Node pane = ((SplitPane) MainUI.getInstance().getMainScene().lookup("#subFolder-splitpane")).getItems().get(1);
		return (T) pane.lookupAll("*").stream().filter(type::isInstance).findFirst().orElse(null);
	}

	@Test
	@Order(2)
	void share() throws Exception {
		relogin(owner);
		upload("shared", ".txt", "for the other user".getBytes());
		// the other user's first login on this installation leaves the owner her documents
		relogin(other);
		relogin(owner);
		Document doc = folderItem("/", "shared");
		assertEquals("for the other user", saved(doc));
		// the circles tab: the company's circle, added, OK
		ShareDialog share = menu(doc, "share");
		// The dialog's controls are private fields, so they are read by reflection.
		TreeView<Object> circles = field(share, "circleTreeView");
		await(() -> circles.getRoot() != null);
		fx(() -> {
			circles.getSelectionModel().select(circles.getRoot());
			((Button) ((Pane) ((HBox) ((Tab) field(share, "circlesTab")).getContent()).getChildren().get(1)).getChildrenUnmodifiable().get(0)).fire();
			// The select, the add and OK all run in one FX call, so the circle is added before the
			// dialog closes.
			return ok(share);
		});
		// The share runs in the background; this waits for it before the account changes.
		await(() -> !doc.isBusy());
		relogin(other);
		// The Inbox lists one folder per sharing user, named by that user's e-mail.
		assertEquals(List.of(owner), inbox());
		assertEquals("for the other user", saved(folderItem(INBOX_ROOT_NAME + owner, "shared")));

		// stop sharing from the owner's Outbox/<circle> (with a circle, the outbox is left to be refreshed): her inbox no longer lists it
		relogin(owner);
		assertEquals(List.of("Everyone"), listed(DocumentFactory.getInstance().getOutboxRootFolder()));
		stopSharing("Everyone", "shared");
		// Once sharing stops, the whole Outbox is empty, not just the circle's folder.
		assertEquals(List.of(), listed(DocumentFactory.getInstance().getOutboxRootFolder()));
		relogin(other);
		assertEquals(List.of(), inbox());
	}

	@Test
	@Order(3)
	void stopSharingAFolder() throws Exception {
		relogin(owner);
		// The directory must be called "plans", since the drop keeps its name; a temp parent keeps
		// each run apart.
		Path dir = Files.createDirectories(Files.createTempDirectory("up").resolve("plans"));
		Files.writeString(dir.resolve("a.txt"), "plan a");
		Files.writeString(dir.resolve("b.txt"), "plan b");
		fx(() -> { new DocumentHelper().dropFiles(MainUI.getInstance().getCurrentSubFolder(), List.of(dir.toFile())); return null; });
		Document mine = folderItem("/", "plans");
		fx(() -> { MainUI.getInstance().goToSubFolder(mine); return null; });
		// Waits for "b" inside the folder, so both files are in before the folder is shared.
		folderItem(mine.getFullName(), "b");
		share(folderItem("/", "plans"), other);
		// he opens one of its documents
		relogin(other);
		assertEquals(List.of(owner), inbox());
		Document plans = folderItem(INBOX_ROOT_NAME + owner, "plans");
		fx(() -> { MainUI.getInstance().goToSubFolder(plans); return null; });
		// This Document object, listed while the folder was shared, is kept for the export after
		// the stop.
		Document b = folderItem(plans.getFullName(), "b");
		assertEquals("plan a", saved(folderItem(plans.getFullName(), "a")));
		// stopped: the other one, as he listed it, doesn't open; the folder refreshed lists neither
		relogin(owner);
		// Here the target is the user's e-mail: the Outbox holds one folder per recipient.
		stopSharing(other, "plans");
		// the outbox reloads: nothing left for him, back at the Outbox root
		await(() -> OUTBOX_ROOT_NAME.equals(MainUI.getInstance().getCurrentSubFolder().getName())
				&& !MainUI.getInstance().getCurrentSubFolder().isBusy() && MainUI.getInstance().getCurrentSubFolder().getModel().getDocuments().isEmpty());
		relogin(other);
		// The stale listing of "b" can no longer be exported.
		assertNull(saved(b));
		assertEquals(List.of(), listed(plans));
	}

	@Test
	@Order(4)
	void topCharts() throws Exception {
		relogin(owner);
		// so far the owner viewed "report" once (the first case) and saved "shared" once (the share case)
		Document report = folderItem("/", "report");
		// Two saves give "report" the 2.0 in the downloaded chart, beside the 1.0 for "shared".
		saved(report);
		saved(report);
		share(report, other);
		fx(() -> { ((Button) MainUI.getInstance().getMainScene().lookup("#ReportsButton")).fire(); return null; });
		// The indexes follow the tree order: 1 viewed, 2 shared, 3 downloaded, 4 logins.
		assertEquals(Map.of("report", 1.0), chart(1));
		assertEquals(Map.of("report", 1.0), chart(2));
		assertEquals(Map.of("report", 2.0, "shared", 1.0), chart(3));
		// logins: the two accounts, each at least as often as from the login window (6 and 5 times): the client also signs
		// in by itself, to make a certificate and for requests left from the previous session
		Map<String, Double> logins = chart(4);
		assertEquals(2, logins.size());
		logins.forEach((name, n) -> assertTrue(n >= (name.startsWith("owner-") ? 6 : 5), name + " " + n));
	}

	/** the bars of the top-10 chart at that place of the reports tree: name shown, figure */
	@SuppressWarnings("unchecked")
	static Map<String, Double> chart(int index) throws Exception {
		TreeView<String> tree = reportsTree();
		fx(() -> { tree.getSelectionModel().select(tree.getRoot().getChildren().get(index)); return null; });
		await(() -> report(XYChart.class) != null && !report(XYChart.class).getData().isEmpty());
		XYChart<Number, String> chart = report(XYChart.class);
		// Bars are horizontal, with names on the Y axis and figures on the X axis; toMap throws if
		// a name repeats.
		Map<String, Double> bars = fx(() -> chart.getData().get(0).getData().stream()
				.collect(Collectors.toMap(XYChart.Data::getYValue, d -> d.getXValue().doubleValue())));
		// the axis holds the names of the bars, each beside its bar
		await(() -> bars.keySet().stream().allMatch(name -> chart.getYAxis().getTickMarks().stream()
				.anyMatch(t -> t.getValue().equals(name) && t.getPosition() == chart.getYAxis().getDisplayPosition(name))));
		return bars;
	}

	/** the users tab: the user's e-mail, Enter, OK */
	static void share(Document doc, String user) throws Exception {
		ShareDialog share = menu(doc, "share");
		fx(() -> { TextField f = field(share, "userField"); f.setText(user); f.fireEvent(enter()); return ok(share); });
		await(() -> !doc.isBusy());
	}

	/** stops sharing from the owner's Outbox/<target> */
	static void stopSharing(String target, String name) throws Exception {
		Document out = folderItem(OUTBOX_ROOT_NAME + target, name);
		assertNull(menu(out, "stopSharing"));
		await(() -> !out.isBusy());
	}

	/** a document saved as "Save as" saves it: its text, or null when it isn't saved */
	static String saved(Document doc) throws Exception {
		File dir = Files.createTempDirectory("export").toFile();
		fx(() -> { new DocumentHelper().exportFile(dir.getPath(), doc); return null; });
		await(() -> !doc.isBusy());
		File[] files = dir.listFiles();
		// An empty export directory means the document couldn't be saved; only the first file is
		// read.
		return files.length == 0 ? null : Files.readString(files[0].toPath());
	}

	/** the Inbox, refreshed as its context menu's refresh item does (its list is cached from her last visit): who shares */
	static List<String> inbox() throws Exception {
		return listed(DocumentFactory.getInstance().getInboxRootFolder());
	}

	/** what a folder lists, refreshed as its context menu's refresh item does */
	static List<String> listed(Document folder) throws Exception {
		fx(() -> { MainUI.getInstance().goToSubFolder(folder); return null; });
		// Lets the load started by the navigation finish, so the refresh doesn't overlap it.
		await(() -> !MainUI.getInstance().getCurrentSubFolder().isBusy());
		// Passing true reloads past the cached list.
		fx(() -> { MainUI.getInstance().getCurrentSubFolder().loadFiles(true); return null; });
		await(() -> !MainUI.getInstance().getCurrentSubFolder().isBusy());
		return fx(() -> MainUI.getInstance().getCurrentSubFolder().getModel().getDocuments().stream().map(Document::getFileName).toList());
	}

	/** unless already this user: signs out as the settings do (closing open documents), then logs in from the login
	 * window (one installation for every account), at My Documents */
	static void relogin(String user) throws Exception {
		if (showing(Vault.WindowType.MAIN)) {
			if (user.equals(TaskManager.getInstance().getUserCredential().getUsername())) {
				return;
			}
			fx(() -> {
				// The windows are collected into a list first, because closing them changes
				// Window.getWindows().
				Window.getWindows().stream().filter(w -> w instanceof DocumentView).toList().forEach(w -> ((DocumentView) w).close());
				((Button) MainUI.getInstance().getMainScene().lookup("#SettingsButton")).fire();
				return null;
			});
			// The dialog layer is taken before sign-out, so the confirmation's OK button can be
			// found in it.
			Parent layer = (Parent) MainUI.getInstance().getDialogHelper().getContent();
			await(() -> ((Stage) field(MainUI.getInstance(), "settingsStage")).isShowing());
			fx(() -> { ((Button) ((Stage) field(MainUI.getInstance(), "settingsStage")).getScene().lookup("#signoutBtn")).fire(); return null; });
			await(() -> layer.lookup("#okButton") != null);
			fx(() -> { ((Button) layer.lookup("#okButton")).fire(); return null; });
			await(() -> showing(Vault.WindowType.LOGIN));
		}
		fx(() -> { Vault.getLogin().setFieldsAndLogin(user, PW); return null; });
		await(() -> showing(Vault.WindowType.MAIN) && user.equals(TaskManager.getInstance().getUserCredential().getUsername()));
		// Every relogin ends at "/", which the folderItem("/", …) calls rely on.
		fx(() -> { MainUI.getInstance().goToSubFolder("/"); return null; });
	}

	/** a file dropped on My Documents, once the service has it (listed without its extension) */
	static Document upload(String name, String ext, byte[] data) throws Exception {
		// A fresh temp directory, so the file is named exactly name plus ext.
		File f = Files.createTempDirectory("up").resolve(name + ext).toFile();
		Files.write(f.toPath(), data);
		fx(() -> { new DocumentHelper().dropFiles(MainUI.getInstance().getCurrentSubFolder(), List.of(f)); return null; });
		return folderItem("/", name);
	}

	/** the item listed in a folder, once loaded and idle */
	static Document folderItem(String folder, String name) throws Exception {
		// A one-element array lets the polling lambda pass the match out.
		Document[] found = new Document[1];
		await(() -> {
			SubFolder sf = MainUI.getInstance().getCurrentSubFolder();
			if (!sf.getName().equals(folder)) {
				// Returns false so the next poll runs once the folder has switched.
				MainUI.getInstance().goToSubFolder(folder);
				return false;
			}
			found[0] = sf.getModel().getDocuments().stream().filter(d -> name.equals(d.getFileName())).findAny().orElse(null);
			// Reloads only when idle, so a load already running isn't restarted on every poll.
			if (found[0] == null && !sf.isBusy()) {
				sf.loadFiles(true);
			}
			// with its item: a document listed before its item lands has no type to open with
			return found[0] != null && found[0].getDocumentId() != null && !found[0].isBusy() && (found[0].isFolder() || found[0].getLastItem() != null);
		});
		return found[0];
	}

	/** selects the document and fires its context-menu item; returns the dialog it shows, if any */
	@SuppressWarnings("unchecked")
	static <D extends Dialog> D menu(Document doc, String key) throws Exception {
		Parent layer = (Parent) MainUI.getInstance().getDialogHelper().getContent();
		// Counted before firing; an extra top child afterwards is the dialog the item opened.
		int before = fx(() -> layer.getChildrenUnmodifiable().size());
		return fx(() -> {
			SubFolder sf = MainUI.getInstance().getCurrentSubFolder();
			sf.getModel().select(doc);
			ContextMenu m = ContextMenuHelper.getInstance().getDocumentContextMenu(sf, doc);
			ContextMenuHelper.getInstance().ConfigureContextMenu(m, sf, doc);  // as on a right-click
			MenuItem item = m.getItems().stream()
					.filter(i -> TextHelper.get(key).equals(i.getText())).findFirst().orElseThrow();
			item.fire();
			List<Node> shown = layer.getChildrenUnmodifiable();
			return shown.size() == before ? null : (D) shown.get(shown.size() - 1);  // the dialog the item showed
		});
	}

	static Object ok(Dialog d) {
		((Button) d.lookup("#okButton")).fire();
		return null;
	}

	static KeyEvent enter() {
		// Fired on userField, it adds the typed user just as pressing Enter would.
		return new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false);
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		// getDeclaredField looks only in the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

}
