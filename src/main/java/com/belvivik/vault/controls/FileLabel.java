/*
 * Shows one Document as a JavaFX tile: an icon with the short file name under it, stacked over a
 * hidden busy overlay of a spinner and a message. setDocument builds the label and tooltip, then
 * watches the document's busy flag and binds its busy message, so setBusy can raise the overlay
 * and clear the interaction flags. Tooltip content depends on the build type and on whether the
 * document is a file, a folder or a virtual directory. Selection changes only the label's text
 * fill, and a locale change rebuilds the tooltip text.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.config.BuildConfigProvider;
import com.belvivik.common.config.Config;
import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import java.util.Locale;

import javafx.beans.value.ObservableValue;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class FileLabel extends StackPane implements DocumentNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Both colours are public and mutable, and select and unselect read them on each call, so a
	 * new value takes effect at the next selection change.
	 */
	public String SELECTED_COLOR = "#58ACFA";
	public String UNSELECTED_COLOR = "#333333";

	private Document doc;

	private VBox progressIndBox = new VBox();
	private ProgressIndicator progressInd = new ProgressIndicator();
	/**
	 * Starts as a Label, but setBusyContent(Node) can swap in any Node, which is why text-setting
	 * code checks for Labeled first.
	 */
	private Node progressMsg = new Label();
	
	private ImageView fileImg;
	private Label fileLabel;

	private ContextMenu contextMenu;
	
	/**
	 * setBusy sets all three flags to the opposite of the busy value, so they are false while the
	 * overlay is shown.
	 */
	public boolean isContextMenuEnabled = true;
	public boolean isSingleClickEnabled = true;
	public boolean isDoubleClickEnabled = true;
	
	public String DEFAULT_FILE_ICON = "images/fileicons/32/file.png";

	public FileLabel(Document document) {
		// Equal min, pref and max sizes pin the spinner at 30 by 30 pixels. It and the message
		// stay hidden until setBusy(true).
		progressInd.setMinWidth(30);
		progressInd.setPrefWidth(30);
		progressInd.setMaxWidth(30);
		progressInd.setMinHeight(30);
		progressInd.setPrefHeight(30);
		progressInd.setMaxHeight(30);
		progressInd.setVisible(false);
		
		progressMsg.setStyle("-fx-background-color:rgba(238, 238, 238, 0.8);");
		progressMsg.setVisible(false);
		
		progressIndBox.setAlignment(Pos.CENTER);
		progressIndBox.getChildren().addAll(progressInd, progressMsg);
		
		// A null document leaves the tile with no children and no label, because setDocument
		// returns before building anything.
		setDocument(document);
	}
	
	@Override
	public Document getDocument() {
		return doc;
	}

	@Override
	public ContextMenu getContextMenu() {
		return contextMenu;
	}

	@Override
	public void setContextMenu(ContextMenu contextMenu) {
		this.contextMenu = contextMenu;
	}

	@Override
	public void setDocument(Document doc) {
		if (doc == null) {
			return;
		}
		this.doc = doc;
		
		// DEFAULT_FILE_ICON is read here, so changing it after construction only affects later
		// setDocument calls.
		fileImg = ResourceHelper.getImageView(doc.getFileIconPath(), DEFAULT_FILE_ICON);
		
		fileLabel = new Label(doc.getShortFileName(), fileImg);
		fileLabel.setId(doc.getFullName());
		fileLabel.setContentDisplay(ContentDisplay.TOP);
		updateText();

		// Clearing first means a repeated setDocument replaces the old label instead of stacking
		// another one. Adding progressIndBox first puts it behind fileLabel in z-order.
		getChildren().clear();
		getChildren().addAll(progressIndBox, fileLabel);
		
		// The invalidation listener reads doc.isBusy() itself rather than using the observable's
		// value.
		doc.isBusyProperty().addListener((observable) -> {
			setBusy(doc.isBusy());
		});
		bindBusyMessage(doc.busyMessageProperty());
	}

	public void updateText() {
		if (doc == null) {
			return;
		}
		// Refreshes the document's own text before the tooltip is rebuilt from its properties.
		doc.updateText();
		setTooltip(doc);
	}
	
	private void setTooltip(Document doc) {
		// Debug builds add a leading ID line to real folders and files. Virtual directories look
		// the same in both builds.
		if (Config.getInstance().getBuildType() == BuildConfigProvider.BuildType.DEBUG) {
			setDebugTooltip(doc);
		} else {
			setReleaseTooltip(doc);
		}
	}
	
	private void setReleaseTooltip(Document doc) {
		Tooltip tooltip = new Tooltip();
		// A virtual directory shows only name and type. A real folder adds owner and remote path.
		// A file adds owner, type, size, last modified date and rights, but no path.
		if (doc.isFolder()) {
			if (doc.isVirtualDirectory()) {
				tooltip.setText(TextHelper.get("name") + ": " + doc.getFileName() + "\n"
						+ TextHelper.get("type") + ": " + doc.docTypeDescriptionProperty().get());
			} else {
				tooltip.setText(TextHelper.get("name") + ": " + doc.getFileName() + "\n" 
						+ TextHelper.get("owner") + ": " + doc.getOwner() + "\n"
						+ TextHelper.get("path") + ": " + doc.getRemotePath() + "\n"
						+ TextHelper.get("type") + ": " + doc.docTypeDescriptionProperty().get());
			}
		} else {
			tooltip.setText(TextHelper.get("name") + ": " + doc.getFileName() + "\n"
					+ TextHelper.get("owner") + ": " + doc.getOwner() + "\n"
					+ TextHelper.get("type") + ": " + doc.docTypeDescriptionProperty().get() + "\n"
					+ TextHelper.get("size") + ": " + doc.sizeProperty().get() + "\n"
					+ TextHelper.get("lastModified") + ": " + doc.lastModifiedDateProperty().get() + "\n"
					+ TextHelper.get("rights") + ": " + doc.rightsDescriptionProperty().get());
		}
		fileLabel.setTooltip(tooltip);
	}

	private void setDebugTooltip(Document doc) {
		Tooltip tooltip = new Tooltip();
		if (doc.isFolder()) {
			if (doc.isVirtualDirectory()) {
				tooltip.setText(TextHelper.get("name") + ": " + doc.getFileName() + "\n"
						+ TextHelper.get("type") + ": " + doc.docTypeDescriptionProperty().get());
			} else {
				tooltip.setText(TextHelper.get("ID") + ": " + doc.getDocumentId() + "\n"
						+ TextHelper.get("name") + ": " + doc.getFileName() + "\n" 
						+ TextHelper.get("owner") + ": " + doc.getOwner() + "\n"
						+ TextHelper.get("path") + ": " + doc.getRemotePath() + "\n"
						+ TextHelper.get("type") + ": " + doc.docTypeDescriptionProperty().get());
			}
		} else {
			tooltip.setText(TextHelper.get("ID") + ": " + doc.getDocumentId() + "\n"
					+ TextHelper.get("name") + ": " + doc.getFileName() + "\n"
					+ TextHelper.get("owner") + ": " + doc.getOwner() + "\n"
					+ TextHelper.get("type") + ": " + doc.docTypeDescriptionProperty().get() + "\n"
					+ TextHelper.get("size") + ": " + doc.sizeProperty().get() + "\n"
					+ TextHelper.get("lastModified") + ": " + doc.lastModifiedDateProperty().get() + "\n"
					+ TextHelper.get("rights") + ": " + doc.rightsDescriptionProperty().get());
		}
		fileLabel.setTooltip(tooltip);
	}

	@Override
	public void setBusy(boolean value) {
		// toFront lifts the overlay above the label so it covers the icon. toBack returns the
		// label to the top.
		if (value) {
			progressIndBox.toFront();
		} else {
			progressIndBox.toBack();
		}
		progressInd.setVisible(value);
		progressMsg.setVisible(value);
		isContextMenuEnabled = !value;
		isSingleClickEnabled = !value;
		isDoubleClickEnabled = !value;
	}
	
	@Override
	public void setBusyContent(String text) {
		// Null or empty text falls back to "Loading...", and the result is passed through
		// TextHelper.get as a key. If the message node is not Labeled, the text is dropped.
		if (StringUtil.isNullOrEmpty(text)) {
			text = "Loading...";
		}
		if (progressMsg instanceof Labeled) {
			((Labeled) progressMsg).setText(TextHelper.get(text));
		}
	}

	@Override
	public void setBusyContent(Node node) {
		// The old message node is removed and the new one is appended under the spinner. Copying
		// the spinner's visibility makes a swap during a busy state show the new node at once.
		progressIndBox.getChildren().remove(progressMsg);
		progressMsg = node;
		progressMsg.setVisible(progressInd.isVisible());
		progressIndBox.getChildren().add(progressMsg);
	}
	
	@Override
	public void bindProgress(ObservableValue<? extends Number> progress) {
		// Binding replaces any earlier binding on the spinner's progress.
		progressInd.progressProperty().bind(progress);
	}
	
	@Override
	public void bindBusyMessage(ObservableValue<? extends String> property) {
		if (property == null) {
			return;
		}
		// A custom non-Labeled message node is replaced by a fresh Label so that there is a text
		// property to bind.
		if (!(progressMsg instanceof Labeled)) {
			setBusyContent(new Label());
		}
		((Labeled) progressMsg).textProperty().bind(property);
	}

	@Override
	public boolean isBusy() {
		// Busy state is read from the spinner's visibility. Outside the constructor, only setBusy
		// changes that visibility.
		return progressInd.isVisible();
	}
	
	public String getSelectedTextFill() {
		return SELECTED_COLOR;
	}
	
	public String getUnselectedTextFill() {
		return UNSELECTED_COLOR;
	}
	
	@Override
	public void select() {
		// setStyle replaces the label's whole inline style, so any other inline rule on it is
		// lost.
		fileLabel.setStyle("-fx-text-fill: " + getSelectedTextFill() + ";");
	}

	@Override
	public void unselect() {
		fileLabel.setStyle("-fx-text-fill: " + getUnselectedTextFill() + ";");
	}
	
	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale) {
		// Rebuilds the tooltip so its field names are fetched again through TextHelper.
		updateText();
	}
}
