/*
 * Asks the user to confirm deleting one or more documents. When a single non-folder document is
 * selected, the dialog also lets them pick one of its revisions. createContent lays out the
 * message, the optional header and revision chooser, and the footer, then fills their texts
 * through setText. The message either names a selected document that is currently open or lists
 * all selected file names. Callers read back the document set and the chosen revision.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.MainUI;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.i18n.TextHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class DeleteDialog extends Dialog 
{
	private static final long serialVersionUID = 1L;

	private String itemsNames = "";
	private Text message = new Text();
	private Text header = new Text();
	private Text footer = new Text();
	private ComboBox<String> versionComboBox = new ComboBox<>();	
	
	/**
	 * A HashSet, so documents that are equal under Document.equals appear only once, and iteration
	 * order is not fixed.
	 */
	private Set<Document> selectedDocuments = new HashSet<>();
	
	public DeleteDialog(List<Document> selectedDocuments) {
		super(new DialogParameter("deleteDocumentTitle"));	
		if(selectedDocuments == null) {
			// A null list falls back to the documents selected in the current subfolder.
			selectedDocuments = MainUI.getInstance().getCurrentSubFolder().getSelectedDocuments();
		}
		this.selectedDocuments.addAll(selectedDocuments);
	}

	public Set<Document> getSelectedDocuments() {
		return selectedDocuments;
	}

	public String getSelectedRevision() {
		return versionComboBox.getValue(); 
	}

	@Override
	protected void setText() 
	{
		super.setText();

		if(selectedDocuments.size() == 1) {
			Document doc = selectedDocuments.iterator().next();
			header.setText(TextHelper.get("chooseVersionFile", doc.getFileName()));	
		}
		else {
			header.setText(TextHelper.get("chooseVersionFile", ""));	
		}	

		String openDoc = null;
		// Stops at the first open document found; with several open, which one is named depends on
		// set iteration order.
		for(Document doc : selectedDocuments) {
			if(MainUI.getInstance().isDocOpened(doc)) {
				openDoc = doc.getFileName();
				break;
			}
		}

		if(openDoc != null) {
			message.setText(TextHelper.get("msgDeleteOpenDoc", openDoc));	
		}
		else {
			itemsNames = "";
			for(Document doc : selectedDocuments) {
				itemsNames += doc.getFileName() + " ";
			}
			if(!itemsNames.isEmpty()) {
				// Drops the trailing space, so a.txt and b.txt give "a.txt b.txt".
				itemsNames = itemsNames.substring(0, itemsNames.length() - 1);
			}

			message.setText(TextHelper.get("msgDeleteAllFilesAndVersion", Integer.toString(selectedDocuments.size()), itemsNames));
		}		

		footer.setText(TextHelper.get("msgLockedItems"));
	}

	@Override
	protected Node createContent() 
	{
		VBox panel = new VBox();
		panel.setPadding(new Insets(10.0));
		panel.setSpacing(8.0);
		
		header.setWrappingWidth(400);
		message.setWrappingWidth(400);
		footer.setWrappingWidth(400);

		panel.getChildren().addAll(message, footer);
		// one document: its revision chooser (none chosen deletes every revision)
		if(selectedDocuments.size() == 1 && !selectedDocuments.iterator().next().isFolder()) {
			for(Integer revision : selectedDocuments.iterator().next().getRevisions()) {
				versionComboBox.getItems().add(revision.toString());
			}
			// Inserting at index 1 orders the panel as message, header, revision chooser, footer.
			panel.getChildren().addAll(1, List.of(header, versionComboBox));
		}

		setText();

		return panel;
	}

}
