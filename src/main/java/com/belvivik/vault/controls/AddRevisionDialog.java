/*
 * Dialog for picking a local file that becomes a new revision of a document. On OK it passes the
 * file and the document to DocumentFactory.getNewItem, then uploads that document into the given
 * folder through DocumentHelper. The file chooser opens as soon as the content is built, and OK
 * stays disabled until a file is picked.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.ListUtil;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;

import java.io.File;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddRevisionDialog extends Dialog {
	private static final Logger logger = LogManager.getLogger(AddRevisionDialog.class);
	private static final long serialVersionUID = 1L;

	private Label selectedFile;
	private Button openButton;

	private File localFile;
	private Document doc;
	private DocumentHelper docHelper = new DocumentHelper();

	public AddRevisionDialog(final SubFolder currentFolder, Document selectedDoc) {
		super(new DialogParameter("addRevisionTitle"));
		// Falls back to the first selected document of the current subfolder, which can still be
		// null.
		if (selectedDoc == null) {
			selectedDoc = ListUtil.firstOf(MainUI.getInstance().getCurrentSubFolder().getSelectedDocuments());
		}
		this.doc = selectedDoc;
		setOkButonEnabled(false);

		// The return value of getNewItem is not used; the upload works on this.doc, so the two
		// calls must stay in this order.
		setOnOk(e -> {
			if (this.localFile != null) {
				logger.debug("Selected Doc for Adding Revision, fullname:{}", doc.getFullName());
				DocumentFactory.getInstance().getNewItem(this.localFile, this.doc);
				docHelper.uploadFile(currentFolder, doc);
			}
		});
	}

	public File getSelectedFile() {
		return localFile;
	}

	public Document getSelectedDocument() {
		return doc;
	}

	@Override
	protected Node createContent() {
		if (doc == null) {
			logger.error("No selected doc?");
			return null;
		}

		VBox contentBox = new VBox();
		contentBox.setPadding(new Insets(10));
		contentBox.setSpacing(8);

		openButton = new Button();
		openButton.setMinWidth(100);
		openButton.setMinHeight(38);
		FileChooser fileChooser = new FileChooser();
		openButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				File chosen = fileChooser.showOpenDialog(MainUI.getInstance().stage);
				// Cancelling gives null, leaving the label empty and OK disabled until the button
				// is used again.
				if (chosen != null) {
					localFile = chosen;
					String absPath = localFile.getAbsolutePath();
					selectedFile.setText(absPath);
					setOkButonEnabled(true);
				}
			}
		});

		HBox fileBox = new HBox();
		fileBox.setPadding(new Insets(10));
		fileBox.setSpacing(8);

		selectedFile = new Label();
		selectedFile.setWrapText(true);
		selectedFile.setMinWidth(100);

		fileBox.getChildren().addAll(openButton, selectedFile);

		// setText needs openButton to exist already, since it sets that button's caption.
		setText();

		contentBox.getChildren().addAll(fileBox);
		// Fires the browse button programmatically, so the chooser appears before the content is
		// returned and shown.
		openButton.fire();
		return contentBox;
	}

	@Override
	protected void setText() {
		super.setText();
		openButton.setText(TextHelper.get("fileBrowser"));
	}
}
