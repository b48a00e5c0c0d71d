/*
 * Drives rename, copy and paste, delete, description editing, revision locking, history and review
 * through the application's menus, dialogs and details tabs. A single user is signed up and logged
 * in for the class, and every test first returns home to the root folder. Documents are made by
 * dropping local text files, and twoRevisions drops the same name twice to get two revisions.
 * Client state is waited for with await and service state with until, which dispatches item, event
 * and review requests. Dialogs are answered by taking the top child of the main dialog layer,
 * filling it, and pressing OK.
 */
package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.DocumentHistoryItemModel;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.DocumentReviewInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentReviewRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentReviewResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.UpdateDocumentRequest;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 16-22: rename, copy/paste, delete, description, revisions, history and review, from the program's screens. */
class ManageJobsTest {
	/**
	 * The nanoTime suffix makes the user name differ on each run, so sign-up does not meet an
	 * account left from an earlier run.
	 */
	static String user = "manage-" + System.nanoTime() + "@test.example";
	static Path dir;

	@BeforeAll
	static void loggedIn() throws Exception {
		start();
		signUp(user, "manage-pass");
		login(user, "manage-pass");
		dir = Files.createTempDirectory("manage");
	}

	static SubFolder folder() {
		return MainUI.getInstance().getCurrentSubFolder();
	}

	/**
	 * Reads the model as it stands, without waiting; returns null when absent and the first match
	 * if two rows share the name.
	 */
	static Document doc(String name) {
		return folder().getModel().getDocuments().stream().filter(d -> name.equals(d.getFileName())).findFirst().orElse(null);
	}

	/** a file dropped into My Documents as a dragged file is, then listed with its service id */
	static Document upload(String name, String text) throws Exception {
		File file = dir.resolve(name + ".txt").toFile();
		Files.writeString(file.toPath(), text);
		fx(() -> { new DocumentHelper().dropFiles(folder(), List.of(file)); return null; });
		// uploaded, and the listing that follows has landed
		await(() -> doc(name) != null && doc(name).getDocumentId() != null && !doc(name).isBusy() && !folder().isBusy());
		return fx(() -> doc(name));
	}

	/** a document uploaded twice: revisions 1 ("one") and 2 ("two") */
	static Document twoRevisions(String name) throws Exception {
		upload(name, "one");
		Document d = upload(name, "two");
		// d is the row after the second drop; the service must report two items before callers
		// rely on revision numbers.
		until(() -> items(d).size() == 2);
		return d;
	}

	static Document listed(String name) throws Exception {
		Document[] found = new Document[1];
		// The one-slot array lets the lambda keep its match; a document counts only once the
		// folder is idle and its items are loaded.
		await(() -> (found[0] = doc(name)) != null && !folder().isBusy() && (found[0].isFolder() || found[0].getLastItem() != null));
		return found[0];
	}

	/** selects a document and fires its context-menu item */
	static void menu(Document d, String key) throws Exception {
		fx(() -> {
			// The document is selected before the menu is built and configured for it, and the
			// item whose text is the translated key is fired; get() throws when no item matches.
			folder().getModel().select(d, true);
			ContextMenu menu = ContextMenuHelper.getInstance().getDocumentContextMenu(folder(), d);
			ContextMenuHelper.getInstance().ConfigureContextMenu(menu, folder(), d);
			MenuItem item = menu.getItems().stream()
					.filter(i -> TextHelper.get(key).equals(i.getText())).findFirst().get();
			item.fire();
			return null;
		});
	}

	/** answers the dialog on top of the main window and presses its OK */
	static void answer(Consumer<Dialog> with) throws Exception {
		StackPane layer = (StackPane) MainUI.getInstance().getDialogHelper().getContent();
		// The layer is read once, then waited on until a dialog is in it; the last child is the
		// one on top.
		await(() -> !layer.getChildren().isEmpty());
		fx(() -> {
			Dialog dialog = (Dialog) layer.getChildren().get(layer.getChildren().size() - 1);
			// The callback fills the dialog on the JavaFX thread before OK is pressed; an empty
			// callback just confirms.
			with.accept(dialog);
			((Button) dialog.lookup("#okButton")).fire();
			return null;
		});
	}

	static void type(Dialog dialog, String text) {
		((TextField) dialog.lookup(".text-field")).setText(text);
	}

	/** the text a document's last revision gives back when saved to disk, as "Save as" saves it */
	static String saved(Document d) throws Exception {
		// A fresh directory per call, so exactly one file appears in it and that file is the one
		// read back.
		Path to = Files.createTempDirectory(dir, "saved");
		fx(() -> { // as ContextMenuHelper.export does after its folder chooser
			// The last item is selected before export, so the newest revision is the one written.
			d.setSelectedItem(d.getLastItem());
			new DocumentHelper().exportFile(to.toString(), d);
			return null;
		});
		await(() -> to.toFile().list().length == 1);
		return Files.readString(to.toFile().listFiles()[0].toPath());
	}

	/** a new folder made with the new-folder prompt, then opened */
	static Document openNewFolder(String name) throws Exception {
		fx(() -> { new DocumentHelper().createFolder(); return null; });
		answer(dialog -> type(dialog, name));
		Document f = listed(name);
		fx(() -> { MainUI.getInstance().goToSubFolder(f); return null; });
		// Waits until the current folder's remote path is the new folder's, so later drops and
		// pastes land inside it.
		await(() -> folder().getFolder().getRemotePath().equals(f.getRemotePath()));
		return f;
	}

	static void home() throws Exception {
		fx(() -> { MainUI.getInstance().goToSubFolder(DocumentFactory.getInstance().getDocumentRootFolder()); return null; });
		// Compared by identity with the root folder instance that navigation was given.
		await(() -> folder().getFolder() == DocumentFactory.getInstance().getDocumentRootFolder());
	}

	/** waits for a condition on the service (checked off the JavaFX thread, which delivers the results) */
	static void until(Callable<Boolean> condition) throws Exception {
		// 600 tries of 100 ms give a minute; unlike the other tests' until, an exception from the
		// condition ends the wait at once.
		for (int i = 0; i < 600 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	static List<DocumentItemInfo> items(Document d) throws Exception {
		GetDocumentItemsRequest request = new GetDocumentItemsRequest();
		request.getCriteria().setDocumentId(d.getDocumentId());
		// At most 100 items, unsorted, in the order the service returns them.
		request.getCriteria().setLimit(100);
		return AppHarness.<GetDocumentItemsResult>dispatch(request).getItems();
	}

	/** opens the details of a document at one of its tabs (0 info, 1 revisions, 2 history, 3 signing) */
	static Node details(Document d, int tab) throws Exception {
		return fx(() -> {
			// The details are shown for the document's node, then the tab is selected and its
			// content returned for lookups.
			folder().showDocumentDetails(d, folder().getModel().getDocumentNode(d));
			DocumentDetails.getInstance().getSelectionModel().select(tab);
			return DocumentDetails.getInstance().getTabs().get(tab).getContent();
		});
	}

	static void click(Node node) {
		// A single primary click at 0,0 without modifiers, marked synthesized, fired straight at
		// the node so its click handler runs without hit testing.
		node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1,
				false, false, false, false, true, false, false, true, false, false, null));
	}

	@Test
	void job16RenameDocumentAndFolder() throws Exception {
		home();
		Document d = upload("rename-me", "same text");
		menu(d, "rename");
		answer(dialog -> type(dialog, "renamed"));
		Document renamed = listed("renamed");
		// The same service id after the rename shows the document was renamed, not replaced by a
		// new one.
		assertEquals(d.getDocumentId(), renamed.getDocumentId());
		assertTrue(fx(() -> doc("rename-me") == null));
		assertEquals("same text", saved(renamed));

		openNewFolder("old-folder");
		home();
		menu(listed("old-folder"), "rename");
		answer(dialog -> type(dialog, "new-folder"));
		listed("new-folder");
		assertTrue(fx(() -> doc("old-folder") == null));
	}

	@Test
	void job17CopyAndPaste() throws Exception {
		home();
		Document d = upload("copy-me", "copied text");
		// Copy acts on the current selection, so the document is selected first; paste later drops
		// it into whatever folder is open.
		fx(() -> { folder().getModel().select(d, true); new DocumentHelper().copyDocuments(); return null; });
		openNewFolder("paste-here");
		fx(() -> { new DocumentHelper().pasteDocuments(); return null; });
		Document copy = listed("copy-me");
		// A pasted copy gets its own service id, unlike a rename.
		assertTrue(!copy.getDocumentId().equals(d.getDocumentId()));
		assertEquals("copied text", saved(copy));

		home();
		Document pasteHere = listed("paste-here");
		// Copying a folder: paste-here, which holds copy-me, is pasted into folder-copies, and the
		// copy's nested document must keep its text.
		fx(() -> { folder().getModel().select(pasteHere, true); new DocumentHelper().copyDocuments(); return null; });
		openNewFolder("folder-copies");
		fx(() -> { new DocumentHelper().pasteDocuments(); return null; });
		Document copied = listed("paste-here");
		fx(() -> { MainUI.getInstance().goToSubFolder(copied); return null; });
		await(() -> folder().getFolder().getRemotePath().equals(copied.getRemotePath()));
		assertEquals("copied text", saved(listed("copy-me")));

		// pasted over a document of the same name: once confirmed, the pasted one replaces it
		home();
		Document notes = upload("notes", "pasted notes");
		fx(() -> { folder().getModel().select(notes, true); new DocumentHelper().copyDocuments(); return null; });
		openNewFolder("holds-notes");
		Document old = upload("notes", "old notes");
		fx(() -> { new DocumentHelper().pasteDocuments(); return null; });
		// The paste meets a document of the same name and asks for confirmation, answered with no
		// input.
		answer(dialog -> {});
		// Waits until the listed notes has an id other than the old one's, showing the pasted
		// document replaced it.
		await(() -> doc("notes") != null && !old.getDocumentId().equals(doc("notes").getDocumentId()));
		assertEquals("pasted notes", saved(listed("notes")));
	}

	@Test
	void job18DeleteDocumentRevisionAndFolder() throws Exception {
		home();
		Document one = upload("delete-me", "gone");
		// A one-revision document is deleted after a plain confirmation.
		fx(() -> { folder().getModel().select(one, true); new DocumentHelper().deleteSelectedDocuments(folder()); return null; });
		answer(dialog -> {});
		await(() -> doc("delete-me") == null);

		Document two = twoRevisions("two-revisions");
		fx(() -> { folder().getModel().select(doc("two-revisions"), true); new DocumentHelper().deleteSelectedDocuments(folder()); return null; });
		// For a document with two revisions the delete dialog offers a choice; choosing 1 deletes
		// only revision 1, so the one item left has version 2.
		answer(dialog -> ((ComboBox<String>) dialog.lookup(".combo-box")).setValue("1"));
		until(() -> items(two).size() == 1);
		assertEquals(2, items(two).get(0).getVersion());

		openNewFolder("delete-folder");
		home();
		Document gone = listed("delete-folder");
		fx(() -> { folder().getModel().select(gone, true); new DocumentHelper().deleteSelectedDocuments(folder()); return null; });
		answer(dialog -> {});
		await(() -> doc("delete-folder") == null);
	}

	@Test
	void job19EditDescription() throws Exception {
		home();
		Document d = upload("describe-me", "text");
		Node info = details(d, 0);
		// The info tab's clickable image, the one with a click handler, opens the description
		// prompt.
		fx(() -> { click(info.lookupAll(".image-view").stream().filter(n -> n.getOnMouseClicked() != null).findFirst().get()); return null; });
		answer(dialog -> type(dialog, "a described document"));
		// The folder is reloaded on each check, since the description is read from the reloaded
		// row.
		await(() -> { MainUI.getInstance().reload(); return "a described document".equals(doc("describe-me").getDescription()); });
	}

	/** the revision view's lock icons (first) and file icons (second), one pair per item */
	static List<Node> icons(Node revisions, int which) {
		// Picks image views whose parent HBox holds exactly two children, at index 0 for lock
		// icons and 1 for file icons, giving one icon per revision.
		return revisions.lookupAll(".image-view").stream().filter(n -> n.getParent() instanceof HBox
				&& ((HBox) n.getParent()).getChildren().size() == 2 && ((HBox) n.getParent()).getChildren().indexOf(n) == which).toList();
	}

	@Test
	void job20RevisionsListLockAndDeleteFormat() throws Exception {
		home();
		Document d = twoRevisions("revised");
		// the tab loads more revisions, rebuilding its list
		details(doc("revised"), 0);
		Node revisions = fx(() -> DocumentDetails.getInstance().getTabs().get(1).getContent());
		AtomicInteger rebuilt = new AtomicInteger();
		fx(() -> {
			VBox list = (VBox) ((ScrollPane) revisions).getContent();
			// Counts only changes that leave the list empty, that is the clearing step of a
			// rebuild.
			list.getChildren().addListener((ListChangeListener<Node>) c -> rebuilt.addAndGet(list.getChildren().isEmpty() ? 1 : 0));
			DocumentDetails.getInstance().getSelectionModel().select(1);
			return null;
		});
		// Waiting for a rebuild and two lock icons means the clicks below hit nodes of the rebuilt
		// list.
		await(() -> rebuilt.get() >= 1 && icons(revisions, 0).size() == 2);
		// The first click locks one revision on the service; the same icon clicked again unlocks
		// it.
		fx(() -> { click(icons(revisions, 0).get(0)); return null; });
		until(() -> items(d).stream().filter(i -> "LOCKED".equals(i.getStatus())).count() == 1);
		fx(() -> { click(icons(revisions, 0).get(0)); return null; });
		until(() -> items(d).stream().noneMatch(i -> "LOCKED".equals(i.getStatus())));

		// Clicking a file icon opens a context menu window, whose delete item is fired and then
		// confirmed.
		fx(() -> { click(icons(revisions, 1).get(0)); return null; });
		fx(() -> {
			ContextMenu menu = (ContextMenu) Window.getWindows().stream().filter(w -> w instanceof ContextMenu && w.isShowing()).findFirst().get();
			menu.getItems().stream().filter(i -> TextHelper.get("delete").equals(i.getText())).findFirst().get().fire();
			return null;
		});
		answer(dialog -> {});
		until(() -> items(d).size() == 1);
	}

	@Test
	void job20DeleteKeepsLockedRevision() throws Exception {
		home();
		Document d = twoRevisions("locked-one");
		UpdateDocumentRequest lock = new UpdateDocumentRequest();  // as the revisions tab's lock icon sends it
		lock.setDocumentId(d.getDocumentId());
		lock.setItemId(items(d).get(0).getId());
		lock.setStatus("LOCKED");
		// The lock is sent straight to the service for revision 1, the first item listed, and must
		// return status 0.
		assertEquals(0, AppHarness.dispatch(lock).getStatus());
		fx(() -> { folder().getModel().select(doc("locked-one"), true); new DocumentHelper().deleteSelectedDocuments(folder()); return null; });
		answer(dialog -> {});
		// revision 1 stays listed, and opens
		await(() -> doc("locked-one") != null && !folder().isBusy() && doc("locked-one").getLastItem() != null && doc("locked-one").getLastItem().getRevision() == 1);
		assertEquals("one", saved(doc("locked-one")));
	}

	@Test
	void job21DocumentHistory() throws Exception {
		home();
		Document d = upload("history-of", "text");
		Document other = upload("other-history", "text");
		// Saving both documents to disk through export gives each of them history events on the
		// service.
		saved(d);
		saved(other);
		GetDocumentEventRequest events = new GetDocumentEventRequest();
		events.getCriteria().setDocumentId(d.getDocumentId());
		until(() -> !AppHarness.<GetDocumentEventResult>dispatch(events).getList().isEmpty());
		Node history = details(doc("history-of"), 2);
		TableView<DocumentHistoryItemModel> table = fx(() -> (TableView<DocumentHistoryItemModel>) history.lookup(".table-view"));
		await(() -> !table.getItems().isEmpty());
		// Every history row names history-of, so the other document's events do not appear in this
		// document's history.
		assertTrue(fx(() -> table.getItems().stream().allMatch(e -> "history-of".equals(e.getDocumentName()))));
	}

	static List<DocumentReviewInfo> reviews(Document d) throws Exception {
		GetDocumentReviewRequest request = new GetDocumentReviewRequest();
		request.getCriteria().setDocumentId(d.getDocumentId());
		return AppHarness.<GetDocumentReviewResult>dispatch(request).getReviews();
	}

	@Test
	void job22ReviewApproveAndReject() throws Exception {
		home();
		Document d = upload("review-me", "text");
		// The signing prompt takes a comment in its text area; once answered, the service holds
		// one review.
		fx(() -> { new DocumentHelper().signDocument(folder(), doc("review-me")); return null; });
		answer(dialog -> ((TextArea) dialog.lookup(".text-area")).setText("looks right"));
		until(() -> reviews(d).size() == 1);

		// the signing tab lists it; its review button rejects
		Node signing = details(doc("review-me"), 3);
		TableView<?> table = fx(() -> (TableView<?>) signing.lookup(".table-view"));
		await(() -> table.getItems().size() == 1);
		// The first button whose parent is an HBox is the review button; its dialog is set to
		// REJECTED with a comment.
		fx(() -> { ((Button) signing.lookupAll(".button").stream().filter(b -> b.getParent() instanceof HBox).findFirst().get()).fire(); return null; });
		answer(dialog -> {
			((ComboBox<String>) dialog.lookup(".combo-box")).setValue("REJECTED");
			((TextArea) dialog.lookup(".text-area")).setText("not yet");
		});
		until(() -> reviews(d).stream().map(DocumentReviewInfo::getStatus).toList().containsAll(List.of("APPROVED", "REJECTED")));
		// After the service holds both statuses, the second such button is fired and the table
		// must come to list two rows.
		fx(() -> { ((Button) signing.lookupAll(".button").stream().filter(b -> b.getParent() instanceof HBox).skip(1).findFirst().get()).fire(); return null; });
		await(() -> table.getItems().size() == 2);
	}
}
