/*
 * Runs document jobs end to end against the running application: writing new text and markdown
 * documents, making a folder with a key press, uploading by dialog, drop and paste, adding a
 * revision, and exporting files and folders. One account is signed up and logged in once for the
 * class. Every test works in the current sub-folder, so documents made by one test stay listed for
 * later ones. UI actions run inside fx, and results are checked on the service by dispatching
 * listing, item and download requests. Uploads and saves finish asynchronously, so each check
 * polls through until or await until the service shows the change.
 */
package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.await;
import static com.belvivik.vault.AppHarness.dispatch;
import static com.belvivik.vault.AppHarness.fx;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.vault.controls.AddRevisionDialog;
import com.belvivik.vault.controls.UploadDialog;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogEvent;
import com.belvivik.vault.dialog.DialogHelper;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.DocumentTypeHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Jobs 11-15 (edit, new document, folder, upload, revision, save as) from the program's start. */
class DocumentJobsTest {
	/**
	 * Temporary directory made once in start; every local file written by file() and the folder
	 * tree of job15 lives under it, so it is null until start has run.
	 */
	static Path home;

	@BeforeAll
	static void start() throws Exception {
		// The order matters: the harness must be up before sign-up, and login needs the account
		// just signed up, so every test runs as this one user.
		AppHarness.start();
		AppHarness.signUp("docs@test.example", "docs-pass");
		AppHarness.login("docs@test.example", "docs-pass");
		home = Files.createTempDirectory("docs-jobs");
	}

	/** waits up to a minute for a condition checked on the test thread (it may dispatch requests) */
	static void until(Callable<Boolean> condition) throws Exception {
		// 300 tries with a 200 ms sleep give the minute; an exception from the condition counts as
		// not there yet, such as a lookup of a document not listed so far.
		for (int i = 0; i < 300; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (Exception e) {
				// not there yet
			}
			Thread.sleep(200);
		}
		// One last call after the loop turns a timeout into an assertion failure, and an exception
		// thrown by this call reaches the test instead of being swallowed.
		assertTrue(condition.call());
	}

	static SubFolder sf() {
		return MainUI.getInstance().getCurrentSubFolder();
	}

	/** the named document of the current folder, once a reload lists it with an id and its items */
	static Document doc(String name) throws Exception {
		// Each try reloads the folder, then sleeps 300 ms for the reload to land before the
		// lookup, so one try costs about 500 ms with until's own sleep and the full wait is about
		// 150 s, not a minute.
		until(() -> {
			fx(() -> { sf().loadFiles(true); return null; });
			Thread.sleep(300);
			Document d = fx(() -> sf().getModel().findDocumentByName(name));
			// A row counts only once it has a service id and is either a folder or has a last
			// item, so a document still uploading is not returned.
			return d != null && d.getDocumentId() != null && (d.isFolder() || d.getLastItem() != null);
		});
		// Looked up once more after the wait, because the lambda cannot hand its match back
		// through a local variable.
		return fx(() -> sf().getModel().findDocumentByName(name));
	}

	static ListFolderResult listing(String path) throws Exception {
		ListFolderRequest request = new ListFolderRequest();
		request.setOwner("docs@test.example");
		request.setPath(path);
		return dispatch(request);
	}

	/** the revisions of a document on the service, oldest first */
	static List<DocumentItemInfo> items(Document doc) throws Exception {
		GetDocumentItemsRequest request = new GetDocumentItemsRequest();
		// Only the first 50 items are requested, from offset 0.
		request.getCriteria().setDocumentId(doc.getDocumentId());
		request.getCriteria().setOffset(0);
		request.getCriteria().setLimit(50);
		List<DocumentItemInfo> items = AppHarness.<GetDocumentItemsResult>dispatch(request).getItems();
		// Sorted by version so that the last element is the newest revision, which last() relies
		// on.
		items.sort(Comparator.comparing(DocumentItemInfo::getVersion));
		return items;
	}

	/** the bytes of one item, downloaded as DocumentView downloads them */
	static byte[] download(Document doc, DocumentItemInfo item) throws Exception {
		DownloadDocumentRequest request = new DownloadDocumentRequest();
		request.setOwner(doc.getOwner());
		request.setPath(doc.getRemotePath());
		request.setDocumentId(doc.getDocumentId());
		request.setItemId(item.getId());
		request.setRevision(item.getVersion());
		request.setDataLength(item.getSize());
		request.setType(item.getType());
		request.setExtension(item.getExtension());
		// The service document type is derived from the item's extension in two steps: extension
		// to client document type, then client type to server type.
		request.setDocumentType(DocumentTypeHelper.getServerDocumentType(DocumentTypeHelper.getDocumentType(item.getExtension())));
		DownloadDocumentResult result = dispatch(request);
		// The stream is rewound to position 0 before reading, so readAllBytes returns the whole
		// payload from its start.
		result.getStream().setPosition(0);
		return result.getStream().readAllBytes();
	}

	/**
	 * The newest revision's bytes, e.g. revision 2 of a two-revision document after the version
	 * sort.
	 */
	static byte[] last(String name) throws Exception {
		Document doc = doc(name);
		List<DocumentItemInfo> items = items(doc);
		return download(doc, items.get(items.size() - 1));
	}

	static File file(String name, int size) throws Exception {
		byte[] data = new byte[size];
		// The generator is seeded with the size, so files of the same size get the same bytes;
		// file("small.bin", 1000) writes the same 1000 bytes on every run.
		new Random(size).nextBytes(data);
		return Files.write(home.resolve(name), data).toFile();
	}

	/** types into the top dialog of a dialog layer and presses its OK button */
	static void answer(DialogHelper helper, String text) throws Exception {
		// Waits for a dialog first, since the prompt opens asynchronously after the action that
		// asks for it.
		await(() -> helper.hasDialog());
		fx(() -> {
			StackPane layer = (StackPane) helper.getContent();
			// The last child of the layer StackPane is the one drawn on top, which is the dialog
			// just opened.
			Dialog dialog = (Dialog) layer.getChildren().get(layer.getChildren().size() - 1);
			((TextField) dialog.lookup(".text-field")).setText(text);
			((Button) dialog.lookup("#okButton")).fire();
			return null;
		});
	}

	/** a dialog's OK handler, run as if its FileChooser had returned the file */
	static void chooseAndOk(Dialog dialog, File chosen) throws Exception {
		// The private localFile field is set as if chosen, then Dialog's private
		// getDialogParameter supplies the OK handler, which is called with an OK event; no native
		// file chooser opens, and callers run this inside fx.
		Field field = dialog.getClass().getDeclaredField("localFile");
		field.setAccessible(true);
		field.set(dialog, chosen);
		Method parameter = Dialog.class.getDeclaredMethod("getDialogParameter");
		parameter.setAccessible(true);
		((DialogParameter) parameter.invoke(dialog)).getOkButtonHandler().handle(new DialogEvent(DialogEvent.OK));
	}

	static void key(Window window, KeyCode code) throws Exception {
		fx(() -> {
			// The KeyEvent flags are shift, control, alt and meta in that order, so this is Ctrl
			// plus the key, fired at the scene root of the window.
			Event.fireEvent(window.getScene().getRoot(), new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, true, false, false));
			return null;
		});
	}

	static DocumentView newDocument(String key) throws Exception {
		fx(() -> {
			// Fires the layout menu item whose text equals the translated key; if no item matches,
			// nothing fires and the await below times out.
			ContextMenuHelper.getInstance().getLayoutContextMenu(sf()).getItems().stream()
					.filter(i -> TextHelper.get(key).equals(i.getText())).findFirst().ifPresent(MenuItem::fire);
			return null;
		});
		// A view counts only while isNewFile is true, which is how the window opened by this menu
		// item is told apart from views already saved.
		await(() -> Window.getWindows().stream().anyMatch(w -> w instanceof DocumentView && ((DocumentView) w).isNewFile()));
		return fx(() -> (DocumentView) Window.getWindows().stream()
				.filter(w -> w instanceof DocumentView && ((DocumentView) w).isNewFile()).findFirst().get());
	}

	/**
	 * Sets the editor text and presses save; for a new file the save asks for a name, which the
	 * caller supplies through answer.
	 */
	static void typeAndSave(DocumentView view, String text) throws Exception {
		fx(() -> {
			((TextArea) view.getScene().lookup(".text-area")).setText(text);
			((Button) view.getScene().lookup("#saveButton")).fire();
			return null;
		});
	}

	@Test
	void job11EditAndSaveTextAndNewMarkdown() throws Exception {
		DocumentView text = newDocument("newText");
		typeAndSave(text, "first draft");
		answer(text.getDialogHelper(), "memo");
		until(() -> Arrays.equals("first draft".getBytes(), last("memo")));
		// The second save waits until the view is no longer new and not busy, so the earlier
		// window is no longer matched by newDocument and the second draft goes into the same
		// document.
		await(() -> !text.isNewFile() && !text.isBusy());
		typeAndSave(text, "second draft");
		// The second save must add revision 2 to memo, making two items on the service, before the
		// newest revision is compared.
		until(() -> items(doc("memo")).size() == 2);
		assertArrayEquals("second draft".getBytes(), last("memo"));

		DocumentView markdown = newDocument("newMarkdown");
		typeAndSave(markdown, "# Title");
		answer(markdown.getDialogHelper(), "readme");
		until(() -> Arrays.equals("# Title".getBytes(), last("readme")));
		// The markdown document's first item must carry the extension md.
		assertEquals("md", items(doc("readme")).get(0).getExtension());
	}

	@Test
	void job12CreateFolderWithCtrlN() throws Exception {
		// Ctrl+N on the main window opens the new-folder prompt, which is answered through
		// MainUI's dialog layer.
		key(Vault.getInstance().getWindow(Vault.WindowType.MAIN), KeyCode.N);
		answer(MainUI.getInstance().getDialogHelper(), "Projects");
		Document folder = doc("Projects");
		assertTrue(fx(() -> folder.isFolder()));
		// Checked both in the client model and in the service listing of the root path.
		assertTrue(listing("/").getFolders().stream().anyMatch(f -> "Projects".equals(f.getName())));
	}

	@Test
	void job13UploadByDialogDropAndPaste() throws Exception {
		// Sizes are 1000 bytes, 700 KiB (716800 bytes), 600 KiB (614400 bytes) and 3000 bytes,
		// across the four upload routes.
		File small = file("small.bin", 1000), large = file("large.bin", 700 * 1024);
		File dropped = file("dropped.bin", 600 * 1024), pasted = file("pasted.bin", 3000);
		fx(() -> { chooseAndOk(new UploadDialog(sf()), small); return null; });
		fx(() -> { chooseAndOk(new UploadDialog(sf()), large); return null; });
		fx(() -> { new DocumentHelper().dropFiles(sf(), List.of(dropped)); return null; });
		// The paste route: the file list is placed on the system clipboard, then Ctrl+V is pressed
		// on the main window.
		fx(() -> Clipboard.getSystemClipboard().setContent(Map.of(DataFormat.FILES, List.of(pasted))));
		key(Vault.getInstance().getWindow(Vault.WindowType.MAIN), KeyCode.V);
		for (File f : List.of(small, large, dropped, pasted)) {
			// Document names drop the .bin extension, e.g. large.bin is listed as large, and the
			// newest revision must equal the local bytes.
			until(() -> Arrays.equals(Files.readAllBytes(f.toPath()), last(f.getName().replace(".bin", ""))));
		}
	}

	@Test
	void job14AddRevision() throws Exception {
		// The document is named report after the first file; the second file has another local
		// name but is added as a revision of report.
		File first = file("report.txt", 2000);
		fx(() -> { new DocumentHelper().dropFiles(sf(), List.of(first)); return null; });
		Document report = doc("report");
		File second = file("report2.txt", 900 * 1024);
		fx(() -> { chooseAndOk(new AddRevisionDialog(sf(), report), second); return null; });
		until(() -> items(doc("report")).size() == 2);
		assertArrayEquals(Files.readAllBytes(second.toPath()), last("report"));
	}

	@Test
	void job15SaveFileAndFolderAs() throws Exception {
		// A file and a directory tree holding beta.txt and inner/gamma.txt are dropped together.
		File alpha = file("alpha.bin", 800 * 1024);
		Files.createDirectories(home.resolve("tree/inner"));
		File beta = Files.write(home.resolve("tree/beta.txt"), "beta".getBytes()).toFile();
		File gamma = Files.write(home.resolve("tree/inner/gamma.txt"), "gamma".getBytes()).toFile();
		fx(() -> { new DocumentHelper().dropFiles(sf(), List.of(alpha, home.resolve("tree").toFile())); return null; });
		// The folder's contents upload on their own, so the wait covers both the whole of alpha
		// and gamma listed under the inner folder with at least one item.
		until(() -> last("alpha").length == alpha.length() && listing("/tree/inner/").getDocuments().stream()
				.anyMatch(d -> d.getPath().endsWith("/gamma") && !d.getItems().isEmpty()));
		List<Document> chosen = List.of(doc("alpha"), doc("tree"));
		Path dest = Files.createTempDirectory("save-as");
		// ContextMenuHelper's private export(String, List) is invoked directly with a destination
		// path, skipping its directory chooser.
		Method export = ContextMenuHelper.class.getDeclaredMethod("export", String.class, List.class);
		export.setAccessible(true);
		fx(() -> export.invoke(ContextMenuHelper.getInstance(), dest.toString(), chosen));
		// Expected pairs: the file keeps its .bin extension on export, and the folder is rebuilt
		// with its nested files.
		for (Path[] pair : new Path[][] { { alpha.toPath(), dest.resolve("alpha.bin") }, { beta.toPath(), dest.resolve("tree/beta.txt") },
				{ gamma.toPath(), dest.resolve("tree/inner/gamma.txt") } }) {
			until(() -> Files.exists(pair[1]) && Arrays.equals(Files.readAllBytes(pair[0]), Files.readAllBytes(pair[1])));
		}
	}
}
