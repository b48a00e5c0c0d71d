/*
 * Dialog that asks the user for a local file and one revision of a document, with OK disabled
 * until a file is chosen. It does nothing on OK itself: the caller reads getSelectedFile,
 * getSelectedRevision and getSelectedDocument afterwards. With no document given, it takes the
 * first selected document in the current subfolder.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.ListUtil;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.i18n.TextHelper;

import java.io.File;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddFormatDialog extends Dialog {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(AddFormatDialog.class);

	private Text header;
	private Label selectedFile;
	private Button openButton;

	private File localFile;
	private Document doc;
	private ComboBox<Integer> versionComboBox;

	public AddFormatDialog() {
		this(null);
	}

	public AddFormatDialog(Document selectedDoc) {
		super(new DialogParameter("addFormatTitle"));
		// Falls back to the first selected document of the current subfolder; this can still be
		// null, which createContent handles.
		if (selectedDoc == null) {
			selectedDoc = ListUtil.firstOf(MainUI.getInstance().getCurrentSubFolder().getSelectedDocuments());
		}
		this.doc = selectedDoc;
		setOkButonEnabled(false);
	}

	/**
	 * versionComboBox exists only after createContent has run with a document; calling this
	 * earlier throws NullPointerException.
	 */
	public Integer getSelectedRevision() {
		return versionComboBox.getValue();
	}

	public File getSelectedFile() {
		return localFile;
	}

	public Document getSelectedDocument() {
		return doc;
	}

	@Override
	protected Node createContent() {
		// Without a document the dialog gets null content and only an error is logged.
		if (doc == null) {
			logger.error("No selected doc?");
			return null;
		}

		VBox contentBox = new VBox();
		contentBox.setPadding(new Insets(10));
		contentBox.setSpacing(8);

		header = new Text();
		header.setWrappingWidth(400);

		ObservableList<Integer> items = FXCollections.observableArrayList(doc.getRevisions());
		versionComboBox = new ComboBox<>(items);
		// Preselects the latest revision so the user only changes it to target an older one.
		versionComboBox.setValue(doc.getLatestRevision());

		openButton = new Button();
		openButton.setMinWidth(100);
		openButton.setMinHeight(38);
		FileChooser fileChooser = new FileChooser();
		openButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				File chosen = fileChooser.showOpenDialog(MainUI.getInstance().stage);
				// A cancelled chooser returns null, which keeps any earlier choice and the OK
				// button state.
				if (chosen != null) {
					localFile = chosen;
					selectedFile.setText(localFile.getAbsolutePath());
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

		// Must run after header, openButton and selectedFile exist, because setText writes into
		// them.
		setText();

		fileBox.getChildren().addAll(openButton, selectedFile);

		contentBox.getChildren().addAll(header, fileBox, versionComboBox);
		return contentBox;
	}

	@Override
	protected void setText() {
		super.setText();
		if (doc != null) {
			header.setText(TextHelper.get("chooseVersionFile", doc.getFileName()));
		}

		openButton.setText(TextHelper.get("fileBrowser"));
	}
}
