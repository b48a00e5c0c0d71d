/*
 * A dialog telling the user that a chosen file or folder is hidden or a system item. createContent
 * builds a padded vertical box holding a wrapping message label, a blank spacer label and an
 * initially hidden, unchecked checkbox, then calls setText. setText fills the localized strings,
 * so it can only run once those controls exist.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.i18n.TextHelper;

import java.io.File;
import java.util.List;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PromptSystemFileDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(PromptSystemFileDialog.class);

	private Label messageLabel;
	private CheckBox repeatForOthers;
	
	private File file;
	
	public PromptSystemFileDialog(List<File> files) {
		super(new DialogParameter("promptSystemFileTitle"));
	}

	public PromptSystemFileDialog(File file) {
		super(new DialogParameter("promptSystemFileTitle"));
		this.file = file;
	}

	@Override
	protected Node createContent() {
		logger.debug("file: {}", file != null ? file.getPath() : null);
		VBox box = new VBox();
		box.setPadding(new Insets(10));
		box.setSpacing(8);
		
		messageLabel = new Label();
		messageLabel.setWrapText(true);
		messageLabel.setMinWidth(100);
		
		// Three spaces give a blank line of vertical spacing between the message and the checkbox.
		Label empty = new Label("   ");
		
		repeatForOthers = new CheckBox();
		repeatForOthers.setSelected(false);
		repeatForOthers.setVisible(false);
		
		setText();
		
		box.getChildren().addAll(messageLabel, empty, repeatForOthers);
		return box;
	}

	@Override
	protected void setText() {
		super.setText();
		
		// With no file, as after the list constructor, the message is left blank instead of
		// formatted.
		if (file != null) {
			// Picks the localized word "folder" or "file", which is inserted into the message
			// together with the file's URI.
			String strType = file.isDirectory() ? TextHelper.get("folder") : TextHelper.get("file");
			messageLabel.setText(TextHelper.get("msgHiddenOrSystemFile", file.toURI(), strType));
		} else {
			messageLabel.setText("");
		}
		repeatForOthers.setText(TextHelper.get("repeatForOtherSystemFiles"));
	}
	
}
