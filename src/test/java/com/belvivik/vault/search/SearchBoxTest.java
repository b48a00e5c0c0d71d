package com.belvivik.vault.search;

import static com.belvivik.vault.AppHarness.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.Vault;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.document.PathFactory;
import com.belvivik.vault.model.SubFolderModelFactory;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import org.junit.jupiter.api.Test;

/** The search job from the toolbar search box, against the stand-in service. */
class SearchBoxTest {

	static boolean listed(String owner, String name) throws Exception {
		ListFolderRequest request = new ListFolderRequest();
		request.setOwner(owner);
		request.setPath(PathFactory.getDirectoryPath(DocumentFactory.DOCUMENTS_ROOT_NAME));
		ListFolderResult r = dispatch(request);
		return r != null && r.getDocuments().stream().anyMatch(d -> name.equals(d.getName()));
	}

	@Test
	void searchForANameFindsThatDocument() throws Exception {
		start();
		String user = "search-" + System.nanoTime() + "@test.example";
		signUp(user, "search-pass");
		login(user, "search-pass");

		// a document in My Documents, uploaded as a dropped file is (the vault names it without the extension)
		String name = "Quarterly-Report";
		File file = Files.createTempDirectory("search").resolve(name + ".txt").toFile();
		Files.writeString(file.toPath(), "numbers");
		fx(() -> {
			new DocumentHelper().dropFiles(MainUI.getInstance().getCurrentSubFolder(), List.of(file));
			return null;
		});
		for (int i = 0; i < 300 && !listed(user, name); i++) {
			Thread.sleep(100);
		}

		fx(() -> {
			TextField field = (TextField) ((SearchBox) Vault.getInstance().getWindow(Vault.WindowType.MAIN).getScene()
					.lookup("#searchBox")).getChildren().get(0);
			field.setText("quarterly");
			field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		await(() -> SubFolderModelFactory.getInstance().getModel(DocumentFactory.getInstance().getSearchRootFolder())
				.getDocuments().stream().map(Document::getFileName).anyMatch(name::equals));
		assertEquals(FolderType.Search, fx(() -> MainUI.getInstance().getCurrentSubFolder().getType()));

		// Delete typed in the search box edits the text: it doesn't open the delete dialog for the selected document
		fx(() -> {
			SubFolder results = MainUI.getInstance().getCurrentSubFolder();
			results.getModel().select(results.getModel().getDocuments().get(0), true);
			TextField field = (TextField) ((SearchBox) Vault.getInstance().getWindow(Vault.WindowType.MAIN).getScene()
					.lookup("#searchBox")).getChildren().get(0);
			field.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.DELETE, false, false, false, false));
			return null;
		});
		assertFalse(fx(() -> MainUI.getInstance().getDialogHelper().hasDialog()));
	}
}
