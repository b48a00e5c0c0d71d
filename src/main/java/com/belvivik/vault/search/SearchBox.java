/*
 * An HBox holding one text field; pressing Enter with non-blank text moves MainUI to the subfolder
 * built for the search root folder. The text is not passed in that call; it stays readable through
 * getSearchText.
 */
package com.belvivik.vault.search;

import com.belvivik.vault.MainUI;
import com.belvivik.vault.controls.SubFolderFactory;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.i18n.TextHelper;

import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.HBox;

/**
 * Toolbar search field: Enter opens the Search folder, which searches for the text.
 */
public class SearchBox extends HBox {

	private final TextField textField = new TextField();

	public SearchBox() {
		setId("searchBox");
		textField.setPromptText(TextHelper.get("titleSearch"));
		textField.setPrefWidth(180);
		textField.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				search();
			}
		});
		getChildren().add(textField);
	}

	private void search() {
		// Blank or whitespace-only input does nothing; e.g. '   ' trims to empty and returns
		// early.
		if (getSearchText().trim().isEmpty()) {
			return;
		}
		MainUI.getInstance().goToSubFolder(
				SubFolderFactory.getInstance().get(DocumentFactory.getInstance().getSearchRootFolder()), true, true);
	}

	public String getSearchText() {
		return textField.getText();
	}
}
