/*
 * A dialog for signing off one document: the user picks approved or rejected and may add a
 * comment. If no document is passed in, the constructor takes the first selected document in the
 * main UI's current subfolder. createContent sets up the combo box and text area and then calls
 * setText, which fills the localized labels and the header with the file name. Callers read the
 * outcome afterwards through the getters, which return the controls' current values.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.ListUtil;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.dialog.Dialog;
import com.belvivik.vault.dialog.DialogParameter;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultcommon.enumeration.DocumentReviewStatus;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReviewDialog extends Dialog {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(ReviewDialog.class);

	private Text commentLabel = new Text();
	private Text header = new Text();
	private TextArea comment = new TextArea();
	private Document doc;
	
	private ComboBox<String> approveComboBox = new ComboBox<>();

	public ReviewDialog() {
		this(null);
	}

	public ReviewDialog(Document doc) {
		super(new DialogParameter("signItemTitle"));
		// A null argument falls back to the main UI's selection, so the dialog can be opened with
		// no document, for example from a toolbar action.
		if (doc == null) {
			doc = ListUtil.firstOf(MainUI.getInstance().getCurrentSubFolder().getSelectedDocuments());
		}
		this.doc = doc;
	}

	public Document getSelectedDocument() {
		return doc;
	}
	
	public String getReviewStatus() {
		// Returns the string form of the chosen status; it defaults to APPROVED once createContent
		// has run.
		return approveComboBox.getValue();
	}

	public String getReviewComment() {
		return comment.getText();
	}

	@Override
	protected void setText() {
		super.setText();
		
		comment.setPromptText(TextHelper.get("signerComment"));
		// The header is set only when a document exists; otherwise it keeps its empty initial
		// text.
		if (doc != null) {
			header.setText(TextHelper.get("signFile", doc.getFileName()));
		}
		commentLabel.setText(TextHelper.get("comment"));
		
	}

	@Override
	protected Node createContent() {
		// With no document to review, no content is built and null is returned.
		if (doc == null) {
			logger.error("No selected doc?");
			return null;
		}
		VBox box = new VBox();
		box.setPadding(new Insets(10));
		box.setSpacing(8);

		header.setWrappingWidth(400);
        // Only the approved and rejected statuses are offered, in that order.
        ObservableList<String> list = FXCollections.observableArrayList(DocumentReviewStatus.APPROVED.toString(), DocumentReviewStatus.REJECTED.toString());
		approveComboBox.setItems(list);
		approveComboBox.setValue(DocumentReviewStatus.APPROVED.toString());

		comment.setPrefRowCount(3);
		comment.setEditable(true);
		comment.setMinHeight(72);
		
		setText();
		
		box.getChildren().addAll(header, approveComboBox, commentLabel, comment);
		return box;
	}

}
