/*
 * Embeds a markdown EditorControl in the viewer pane and loads UTF-8 text from the given stream.
 * Any change to the markdown marks the view dirty. It also adds three view-mode toggle buttons
 * (preview, split, editor) to the parent DocumentView's toolbar. Zoom, paging and width or height
 * resizes do nothing; only resizeToFit sizes the control to the container. Saved content and
 * content checks read the control's current text, not the original stream.
 */
package com.belvivik.vault.viewer;

import com.belvivik.common.util.StringUtil;
import com.belvivik.markdowneditor.EditorControl;
import com.belvivik.vault.DocumentView;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vault.util.TextUtil;

import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIcon;
import de.jensd.fx.glyphs.materialdesignicons.MaterialDesignIconView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToggleGroup;

import jfxtras.styles.jmetro.JMetro;
import jfxtras.styles.jmetro.Style;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MarkdownViewer extends EmbeddedViewer {
	
	private final Logger logger = LogManager.getLogger(getClass());
	
	private final EditorControl control = new EditorControl();
	private final ToggleGroup toggleGroup = new ToggleGroup();
	
	private InputStream is = null;
	/**
	 * Receives the view-mode buttons as custom toolbar items.
	 */
	private final DocumentView parent;
	
	public MarkdownViewer(DocumentView parent) {
		this.parent = parent;
	}

	@Override
	public void resizeToFit() {
		control.setPrefHeight(container.getHeight());
		control.setPrefWidth(container.getWidth());
	}

	@Override
	public void resizeToWidth() {
		// nothing
	}

	@Override
	public void resizeToHeight() {
		// nothing
	}

	@Override
	public void zoomIn() {
		// nothing
	}

	@Override
	public void zoomOut() {
		// nothing
	}

	@Override
	public void zoom(Double zoomLevel) {
		// nothing
	}

	@Override
	public void firstPage() {
		// nothing
	}

	@Override
	public void nextPage() {
		// nothing
	}

	@Override
	public void prevPage() {
		// nothing
	}

	@Override
	public void lastPage() {
		// nothing
	}
	
	/**
	 * Swapping the style class makes the button look like a toggle button. As a radio button in
	 * one group, exactly one mode stays selected.
	 */
	private RadioButton buildToggleButton(String id, MaterialDesignIcon mdi) {
		RadioButton btn = new RadioButton();
		btn.setId(id);
		btn.setGraphic(new MaterialDesignIconView(mdi));
		btn.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
		// render the radio button as a toggle button
		btn.getStyleClass().remove("radio-button");
		btn.getStyleClass().add("toggle-button");
		return btn;
	}
	
	private RadioButton buildToggleButton(String id, EditorControl.ViewMode viewMode, MaterialDesignIcon mdi) {
		RadioButton btn = buildToggleButton(id, mdi);
		btn.setToggleGroup(toggleGroup);
		btn.setOnAction(event -> control.setViewMode(viewMode));
		// Starts selected only when it matches the control's current mode. Clicking switches the
		// control to that mode.
		btn.setSelected(control.getViewMode() == viewMode);
		return btn;
	}
	
	private void buildCustomToolbar() {
		// Items are added in the order preview, split, editor.
		parent.addCustomToolbarItem(buildPreviewItem());
		parent.addCustomToolbarItem(buildSplitItem());
		parent.addCustomToolbarItem(buildEditorItem());
	}

	private Node buildPreviewItem() {
	    return buildToggleButton("preview-only-item", EditorControl.ViewMode.PREVIEW_ONLY, MaterialDesignIcon.IMAGE);
	}

	private Node buildSplitItem() {
		return buildToggleButton("both-item", EditorControl.ViewMode.BOTH, MaterialDesignIcon.DIVISION_BOX);
	}

	private Node buildEditorItem() {
		return buildToggleButton("editor-only-item", EditorControl.ViewMode.EDITOR_ONLY, MaterialDesignIcon.TEXTBOX);
	}
	
	@Override
	public ScrollPane getViewer(InputStream is) {
		this.is = is;
		try {
			setAnchors(control);
			viewer.getChildren().add(control);
			if (is != null) {
				// Reads the whole stream into memory and decodes it as UTF-8. A null stream leaves
				// the control at its initial content.
				byte[] bytes = is.readAllBytes();
				control.setMarkdown(new String(bytes, StandardCharsets.UTF_8));
			}
			// Added after setMarkdown so that loading the document does not mark it dirty. Only
			// later edits do.
			control.markdownProperty().addListener((InvalidationListener)observable -> {
				setDirty(true);
			});
			// Before layout the container may still report zero size. Later changes are handled by
			// the base class's size listeners.
			resizeToFit();
		} catch (Exception e) {
			logger.warn("Failed to create view.", e);
		}
		// Outside the try, so the mode buttons are added even when loading failed.
		buildCustomToolbar();
		return container;
	}
	
	@Override
	public void styleUI(Scene scene, boolean light) {
		if (scene == null) {
			logger.debug("No scene. Skip style.");
			return;
		}
		// A true light flag picks the JMetro light style and the light markdown stylesheet; false
		// picks the dark pair.
		Style theme = light ? Style.LIGHT : Style.DARK;
		String skin = light ? "/mdfx-light.css" : "/mdfx-dark.css";		
		JMetro jMetro = new JMetro(theme);
		jMetro.setScene(scene);
		ResourceHelper.setStylesheets(scene, skin);
	}

	@Override
	public InputStream getInputStream() {
		// Returns the edited text, so saving reflects changes made in the editor.
		return TextUtil.getInputStream(control.getMarkdown());
	}

	@Override
	public boolean hasContent() {
		// Empty or null text counts as having no content.
		return !StringUtil.isNullOrEmpty(control.getMarkdown());
	}

	@Override
	public void print(String printer) {
		// Switches to preview so the rendered markdown is printed, then restores the mode the user
		// had.
		EditorControl.ViewMode viewMode = control.getViewMode();
		control.setViewMode(EditorControl.ViewMode.PREVIEW_ONLY);
		print(control);
		control.setViewMode(viewMode);
	}	
}
