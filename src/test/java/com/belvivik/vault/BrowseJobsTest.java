/*
 * Runs the browsing jobs against the running program. One user and one friend are signed up once,
 * the friend shares a document with the user through dispatched requests, and the user then logs
 * in through the login window. The tests run in method-name order (job07, job08, job10) on that
 * one session, and each starts with the main window back at My Documents. Files enter folders
 * through drop, which uploads them as the folder view does and waits for the service's listing.
 * enter, selectInTree and open move through the views, and every UI read or action goes through fx
 * and await.
 */
package com.belvivik.vault;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.LoginRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.LogoutRequest;
import com.belvivik.coreproxy.ws.proxy.util.SynchronizedInputStream;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.BreadcrumbBar;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.SharingHelper;
import com.belvivik.vault.viewer.ImageViewer;
import com.belvivik.vault.viewer.MarkdownViewer;
import com.belvivik.vault.viewer.PdfViewer;
import com.belvivik.vault.viewer.TextViewer;
import com.belvivik.vaultcommon.enumeration.DocumentType;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDocumentEventResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ShareResourceRequest;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** Jobs 7, 8 and 10: browse My Documents, inbox and outbox, open and view documents, from the program's start. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BrowseJobsTest {
	/**
	 * System.nanoTime keeps these names apart from any account another test class in the same JVM
	 * signs up.
	 */
	static String user = "browse-" + System.nanoTime() + "@test.example";
	static String friend = "friend-" + System.nanoTime() + "@test.example";

	@BeforeAll
	static void up() throws Exception {
		start();
		signUp(user, "browse-pass");
		signUp(friend, "friend-pass");
		// set-up: earlier on this machine the friend logged in and shared a document with the user
		TaskManager.getInstance().getProxyManager().clearUserCredential();
		LoginRequest login = new LoginRequest();
		login.setUsername(friend);
		login.setPassword("friend-pass");
		assertEquals(0, dispatch(login).getStatus());
		// The text is plain ASCII, so the byte count given to setDataLength matches the bytes in
		// the stream.
		byte[] data = "from a friend".getBytes();
		CreateDocumentRequest upload = new CreateDocumentRequest();
		upload.setOwner(friend);
		upload.setPath("/shared-plan");
		upload.setType(DocumentType.TEXT.name());
		upload.setExtension("txt");
		upload.setDataLength(data.length);
		upload.setDataStream(new SynchronizedInputStream(new ByteArrayInputStream(data), data.length));
		upload.setCreated(new Date());
		upload.setModified(new Date());
		// The new document's id is the resource that the share below names.
		CreateDocumentResult created = dispatch(upload);
		ShareResourceRequest share = new ShareResourceRequest();
		share.setResourceType("DOCUMENT");
		share.setResourceId(created.getDocumentId());
		share.setOwner(friend);
		share.setPath("/shared-plan");
		share.setTargetType("USER");
		share.setTargetId(user);
		share.setRights(AccessRights.full());
		assertEquals(0, dispatch(share).getStatus());
		// The friend logs out before the user logs in through the window, so from here on the
		// program holds only the user's session.
		assertEquals(0, dispatch(new LogoutRequest()).getStatus());
		login(user, "browse-pass");
	}

	@BeforeEach
	void atMyDocuments() throws Exception {
		// Going back to the document root and waiting until it is no longer busy gives each test
		// the same start, whatever folder the previous test left open.
		fx(() -> { MainUI.getInstance().goToSubFolder(DocumentFactory.getInstance().getDocumentRootFolder()); return null; });
		await(() -> !MainUI.getInstance().getCurrentSubFolder().isBusy());
	}

	/** a file dropped into the current folder, as a drop on the folder view uploads it; waits until the folder lists it */
	static void drop(String name, byte[] data) throws Exception {
		// Each drop gets its own temporary directory, so the file keeps exactly the given name.
		File file = new File(Files.createTempDirectory("drop").toFile(), name);
		Files.write(file.toPath(), data);
		SubFolder folder = fx(() -> MainUI.getInstance().getCurrentSubFolder());
		fx(() -> { new DocumentHelper().dropFiles(folder, List.of(file)); return null; });
		// Views list documents without their extension, so for "a-plan.txt" the wait looks for
		// "a-plan". The name must contain a dot, or lastIndexOf gives -1 and substring throws. The
		// wait also requires a document id from the service and no busy mark.
		String base = name.substring(0, name.lastIndexOf('.'));
		// the upload ends by reloading the folder from the service
		await(() -> !folder.isBusy() && folder.getModel().getDocuments().stream()
				.anyMatch(d -> d.getFileName().equals(base) && !d.isBusy() && d.getDocumentId() != null));
	}

	static void drop(String name) throws Exception {
		// The default content includes the name, so each drop uploads different bytes.
		drop(name, ("content of " + name).getBytes());
	}

	/** names the current folder view lists (call on the FX thread) */
	static List<String> shown() {
		// Reads the model's documents in their current order, not the rendered cells.
		return MainUI.getInstance().getCurrentSubFolder().getModel().getDocuments().stream()
				.map(Document::getFileName).collect(Collectors.toList());
	}

	@Test
	void job07BrowseMyDocuments() throws Exception {
		// Created in list order, the parent before the child, and each path ends with a slash.
		for (String path : List.of("/Projects/", "/Projects/Deep/")) {
			CreateFolderRequest folder = new CreateFolderRequest();
			folder.setOwner(user);
			folder.setPath(path);
			assertEquals(0, dispatch(folder).getStatus());
		}
		drop("b-notes.txt");
		drop("a-plan.txt");
		MainUI main = MainUI.getInstance();
		// The folders were made by request, not through the view, so the view is reloaded before
		// Projects can be listed.
		fx(() -> { main.reload(); return null; });
		await(() -> !main.getCurrentSubFolder().isBusy());
		assertEquals(List.of("Projects", "a-plan", "b-notes"), fx(() -> shown()));
		ContextMenu sort = ContextMenuHelper.getInstance().getSortMenu();
		// The listing is read right after the menu item fires, so sorting reorders the model
		// within that FX call. Item 1 reverses the documents, item 0 restores name order, and the
		// folder stays first both times.
		fx(() -> { sort.getItems().get(1).fire(); return null; });
		assertEquals(List.of("Projects", "b-notes", "a-plan"), fx(() -> shown()));
		fx(() -> { sort.getItems().get(0).fire(); return null; });
		assertEquals(List.of("Projects", "a-plan", "b-notes"), fx(() -> shown()));

		enter("Projects");
		drop("inner.txt");
		assertEquals(List.of("Deep", "inner"), fx(() -> shown()));
		enter("Deep");
		// The breadcrumb holds one button per level, and the root's button carries the localised
		// My Documents title.
		assertEquals(List.of(TextHelper.get("titleMyDocuments"), "Projects", "Deep"), fx(() -> BreadcrumbBar.getInstance().getChildren()
				.stream().map(b -> ((Button) b).getText()).collect(Collectors.toList())));
		// back returns to Projects and forward goes to Deep again. The sub folder's name is the
		// path without a trailing slash, while getRemotePath below keeps it.
		fx(() -> { main.back(); return null; });
		assertEquals(List.of("Deep", "inner"), fx(() -> shown()));
		fx(() -> { main.forward(); return null; });
		assertEquals("/Projects/Deep", fx(() -> main.getCurrentSubFolder().getName()));
		// Crumb 1 is Projects: the wait matches its remote path and the end of loading before the
		// listing is read.
		fx(() -> { ((Button) BreadcrumbBar.getInstance().getChildren().get(1)).fire(); return null; });
		await(() -> main.getCurrentSubFolder().getFolder().getRemotePath().equals("/Projects/") && !main.getCurrentSubFolder().isBusy());
		assertEquals(List.of("Deep", "inner"), fx(() -> shown()));
		// Crumb 0 is the root, whose sub folder name is "/".
		fx(() -> { ((Button) BreadcrumbBar.getInstance().getChildren().get(0)).fire(); return null; });
		await(() -> main.getCurrentSubFolder().getName().equals("/") && !main.getCurrentSubFolder().isBusy());
		assertEquals(List.of("Projects", "a-plan", "b-notes"), fx(() -> shown()));
	}

	/** goes into the folder of that name listed in the current folder view, as a double click does */
	static void enter(String name) throws Exception {
		// Waits until the listing contains the name, since findFirst().get() below would throw if
		// it were absent.
		await(() -> !MainUI.getInstance().getCurrentSubFolder().isBusy() && shown().contains(name));
		SubFolder folder = fx(() -> MainUI.getInstance().getCurrentSubFolder());
		fx(() -> { folder.openDocument(folder.getModel().getDocuments().stream().filter(d -> d.getFileName().equals(name)).findFirst().get()); return null; });
		// Done when the current sub folder is a different object from the one opened from and has
		// finished loading.
		await(() -> MainUI.getInstance().getCurrentSubFolder() != folder && !MainUI.getInstance().getCurrentSubFolder().isBusy());
	}

	/** selects My Documents (0), Inbox (1) or Outbox (2) in the main window's folder tree */
	@SuppressWarnings("unchecked")
	static void selectInTree(int index) throws Exception {
		fx(() -> {
			// The cast assumes a TreeView of Strings found by the id #rootFolder-tree in the main
			// window's scene.
			TreeView<String> tree = (TreeView<String>) Vault.getInstance().getWindow(Vault.WindowType.MAIN).getScene().lookup("#rootFolder-tree");
			tree.getSelectionModel().select(tree.getRoot().getChildren().get(index));
			return null;
		});
	}

	@Test
	void job08InboxAndOutbox() throws Exception {
		MainUI main = MainUI.getInstance();
		// The inbox lists the friend under the friend's name, and entering it shows the document
		// shared in up().
		selectInTree(1);
		enter(friend);
		assertEquals(List.of("shared-plan"), fx(() -> shown()));

		// Calling the @BeforeEach method directly returns to My Documents, so the next drop lands
		// there and not in the inbox.
		atMyDocuments();
		drop("for-friend.txt");
		UserInfo target = new UserInfo();
		target.setUsername(friend);
		fx(() -> {
			Document doc = main.getCurrentSubFolder().getModel().findDocumentByName("for-friend");
			// Shares the dropped document with full rights to the friend, who is given only by
			// username; the other arguments are empty or null. enter() below waits until the
			// outbox lists the friend.
			new SharingHelper().shareDocument(List.of(doc), AccessRights.full(), "", null, null, List.of(target), List.of());
			return null;
		});
		selectInTree(2);
		enter(friend);
		assertEquals(List.of("for-friend"), fx(() -> shown()));
	}

	/** the document view opened for a document of the current folder, once its viewer shows the download */
	static DocumentView open(String name) throws Exception {
		SubFolder folder = fx(() -> MainUI.getInstance().getCurrentSubFolder());
		fx(() -> { folder.openDocument(folder.getModel().findDocumentByName(name)); return null; });
		// Waits for a DocumentView of that name that is not busy, then fetches the first such
		// window in a second FX call.
		await(() -> Window.getWindows().stream().anyMatch(w -> w instanceof DocumentView && !((DocumentView) w).isBusy()
				&& ((DocumentView) w).getDocument().getFileName().equals(name)));
		return fx(() -> (DocumentView) Window.getWindows().stream().filter(w -> w instanceof DocumentView
				&& ((DocumentView) w).getDocument().getFileName().equals(name)).findFirst().get());
	}

	static byte[] shownBytes(DocumentView view) throws Exception {
		// Reads the viewer's whole stream on the FX thread, so the test can compare it with the
		// dropped bytes.
		return fx(() -> view.getViewer().getInputStream().readAllBytes());
	}

	@Test
	void job10OpenAndViewDocuments() throws Exception {
		drop("memo.txt", "plain text memo".getBytes());
		DocumentView text = open("memo");
		// The viewer class follows the extension: txt gives TextViewer, md gives MarkdownViewer,
		// png gives ImageViewer and pdf gives PdfViewer.
		assertInstanceOf(TextViewer.class, text.getViewer());
		assertEquals("plain text memo", new String(shownBytes(text)));
		// no printer under Xvfb: the print is skipped with a warning, the view stays
		fx(() -> { ((Button) text.getScene().lookup("#printButton")).fire(); return null; });

		drop("readme.md", "# Title\n\nsome *markdown*".getBytes());
		DocumentView md = open("readme");
		assertInstanceOf(MarkdownViewer.class, md.getViewer());
		assertEquals("# Title\n\nsome *markdown*", new String(shownBytes(md)));

		drop("picture.png", png());
		DocumentView image = open("picture");
		assertInstanceOf(ImageViewer.class, image.getViewer());
		// Waits until an image in the view is loaded and its pixel at (10,10) reads opaque red,
		// the colour png() fills.
		await(() -> image.getScene().getRoot().lookupAll(".image-view").stream().map(n -> ((ImageView) n).getImage())
				.anyMatch(i -> i != null && i.getWidth() > 40 && i.getPixelReader().getArgb(10, 10) == 0xffff0000));

		byte[] pdf = pdf();
		drop("paper.pdf", pdf);
		DocumentView paper = open("paper");
		assertInstanceOf(PdfViewer.class, paper.getViewer());
		assertArrayEquals(pdf, shownBytes(paper));
		// pdf() saves exactly two pages, and totalPg is read on the FX thread.
		assertEquals(2, fx(() -> paper.getViewer().totalPg.get()));
		// This print and the one on the text view are the actions that can add PRINT to the user's
		// events checked at the end.
		fx(() -> { ((Button) paper.getScene().lookup("#printButton")).fire(); return null; });

		byte[] sound = mp3();
		drop("tone.mp3", sound);
		DocumentView media = open("tone");
		// the player gets a temporary copy of the download (named without a dot, G15)
		await(() -> holds(new File(SettingsManager.getInstance().getTempDirPath()).listFiles(), sound));
		// it plays where the machine has an MP3 decoder (libavcodec) and an audio device; elsewhere errorPlayFile shows
		MediaView player = fx(() -> (MediaView) media.getScene().lookup(".media-view"));
		// The lookup returns null when the scene has no media view, and the play check is then
		// skipped.
		if (player != null) {
			await(() -> player.getMediaPlayer().getStatus() == MediaPlayer.Status.PLAYING);
		}
		// Polls the service up to 100 times, 100 ms apart, until the events include both OPEN and
		// PRINT; the last list fetched labels a failure.
		List<String> events = events();
		for (int i = 0; i < 100 && !events.containsAll(List.of("OPEN", "PRINT")); i++) {
			Thread.sleep(100);
			events = events();
		}
		assertTrue(events.containsAll(List.of("OPEN", "PRINT")), events.toString());
	}

	/** a 40x30 red PNG image */
	static byte[] png() throws Exception {
		// TYPE_INT_RGB has no alpha channel, so after fillRect covers all 40x30 pixels each one
		// reads back as opaque red.
		BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 40, 30);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(red, "png", out);
		return out.toByteArray();
	}

	/** a PDF of two blank pages */
	static byte[] pdf() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// try-with-resources closes the document after it is saved to memory, and the returned
		// bytes are compared exactly with the PDF viewer's stream.
		try (PDDocument doc = new PDDocument()) {
			doc.addPage(new PDPage());
			doc.addPage(new PDPage());
			doc.save(out);
		}
		return out.toByteArray();
	}

	/** the types of the user's document events on the service */
	static List<String> events() throws Exception {
		GetDocumentEventRequest request = new GetDocumentEventRequest();
		request.setCriteria(new DocumentEventCriteria());
		// The criteria carry only the id of the user whose credential the program holds since
		// login.
		request.getCriteria().setUserId(TaskManager.getInstance().getUserCredential().getUserId());
		request.setRefresh(true);
		GetDocumentEventResult result = dispatch(request);
		// Keeps only each event's type string, in the order the service returns them.
		return result.getList().stream().map(e -> e.getEventType()).collect(Collectors.toList());
	}

	static boolean holds(File[] files, byte[] data) throws Exception {
		// listFiles returns null when the directory is missing or cannot be read, and that counts
		// as no match.
		for (File file : files == null ? new File[0] : files) {
			if (Arrays.equals(Files.readAllBytes(file.toPath()), data)) {
				return true;
			}
		}
		return false;
	}

	/** two and a half seconds of silent MPEG-1 layer III frames (128 kbit/s, 44.1 kHz, mono) */
	static byte[] mp3() {
		// 100 frames of 417 bytes, 41,700 bytes in all; only the first four bytes of each frame
		// are set, and the rest stay zero.
		byte[] data = new byte[100 * 417];
		for (int i = 0; i < data.length; i += 417) {
			data[i] = (byte) 0xff;
			data[i + 1] = (byte) 0xfb;
			data[i + 2] = (byte) 0x90;
			data[i + 3] = (byte) 0xc0;
		}
		return data;
	}
}
