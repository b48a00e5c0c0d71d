/*
 * Dialog for choosing one local file and uploading it into a sub-folder. The constructor picks the
 * target sub-folder, disables OK and registers the upload handler. createContent builds a browse
 * button and a path label. A chosen file is stored in localFile and enables OK. On OK, a new
 * Document is created under the sub-folder's folder and passed to DocumentHelper.uploadFile.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.i18n.TextHelper;

import java.io.File;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

public class UploadDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	private FileChooser fileChooser = new FileChooser();
	private Label selectedFile;
	private Button openButton;
	private File localFile;

	private DocumentHelper docHelper = new DocumentHelper();
	private SubFolder subFolder;
	
	public UploadDialog(SubFolder subFolder) {
		super(new DialogParameter("uploadDocumentTitle"));
		// A null argument falls back to the sub-folder currently shown in MainUI.
		this.subFolder = subFolder!=null?subFolder:
			MainUI.getInstance().getCurrentSubFolder();
		// OK stays disabled until the browse handler stores a chosen file.
		setOkButonEnabled(false);
		setOnOk(t -> {
			if (localFile != null) {
				Document folder = this.subFolder.getFolder();
				Document file = DocumentFactory.getInstance().getNewDocument(localFile, folder);
				docHelper.uploadFile(this.subFolder, file);
			}
		});	
	}

	@Override
	protected Node createContent() {
		VBox box = new VBox();
        box.setPadding(new Insets(10));
        box.setSpacing(8);

        openButton = new Button(TextHelper.get("fileBrowser"));
        openButton.setMinWidth(100);
        openButton.setMinHeight(38);
        openButton.setOnAction(t -> {
        	File chosen = fileChooser.showOpenDialog(MainUI.getInstance().stage);
        	// Cancelling the chooser gives null, which keeps the earlier selection and OK state.
        	if (chosen != null) {
        		localFile = chosen;
        		selectedFile.setText(localFile.getAbsolutePath());
        		setOkButonEnabled(true);
        	}
        });
        
        HBox box1 = new HBox();
        box1.setPadding(new Insets(10));
        box1.setSpacing(8);
        selectedFile = new Label();
        selectedFile.setWrapText(true);
        selectedFile.setMinWidth(100);
        box1.getChildren().addAll(openButton, selectedFile);
        
        box.getChildren().addAll(box1);
		
		// Firing the button opens the file chooser as soon as the content is built.
		openButton.fire();
		return box;
	}

	@Override
	protected void setText() {
		super.setText();
		// Reads openButton, so this needs createContent to have run first.
		openButton.setText(TextHelper.get("fileBrowser"));
	}
}
