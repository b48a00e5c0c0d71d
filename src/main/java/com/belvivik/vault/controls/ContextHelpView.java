/*
 * Shows context help for a SubFolder in a stack pane, rebuilding it from ContextHelpFactory each
 * time the folder's model reports a document list change.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.SubFolder;
import com.belvivik.vault.util.ContextHelpFactory;

import javafx.scene.Node;
import javafx.scene.layout.StackPane;

public class ContextHelpView extends StackPane {
	private Node helpContent;
	private SubFolder sf;

	public ContextHelpView(SubFolder sf) {
		super();

		this.sf = sf;

		if (this.sf != null) {
			createLayout();

			this.sf.getModel().addDocumentListChangeListener(change -> onItemsChange());
		}
	}

	private void createLayout() {
		if (sf == null) {
			setVisible(false);
		}
		
		// Clearing first keeps only one help node, since each rebuild would otherwise stack the
		// new node over the old ones.
		getChildren().clear();
		helpContent = ContextHelpFactory.getContextHelp(sf);
		if (helpContent == null) {
			setVisible(false);
		} else {
			setVisible(true);
			getChildren().add(helpContent);
		}
	}
	
    private void onItemsChange() {
    	createLayout();
    }
}
