/*
 * A JavaFX Region holding a SplitPane whose items switch between a TextArea and a WebView. The
 * markdown property is bound both ways to the TextArea text, so typing and setMarkdown both fire
 * the listener that re-renders the preview, and changing viewMode refills the split pane. The
 * constructor calls showViewMode and renderPreview once itself, because listeners fire only on
 * later changes.
 */
package com.belvivik.markdowneditor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Region;
import javafx.scene.web.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * Markdown editor: a text editor and a preview rendered from the markdown (commonmark to HTML in a WebView).
 */
public class EditorControl extends Region {

	public enum ViewMode {
		EDITOR_ONLY, PREVIEW_ONLY, BOTH
	}

	private static final Parser PARSER = Parser.builder().build();
	/**
	 * escapeHtml(true) makes raw HTML inside the markdown appear as text rather than as markup in
	 * the preview.
	 */
	private static final HtmlRenderer RENDERER = HtmlRenderer.builder().escapeHtml(true).build();

	private final StringProperty markdown = new SimpleStringProperty(this, "markdown", "");
	private final ObjectProperty<ViewMode> viewMode = new SimpleObjectProperty<>(this, "viewMode", ViewMode.BOTH);

	final TextArea editor = new TextArea();
	final WebView preview = new WebView();
	final SplitPane splitPane = new SplitPane();

	public EditorControl() {
		editor.textProperty().bindBidirectional(markdown);
		markdown.addListener((observable, oldValue, newValue) -> renderPreview());
		viewMode.addListener((observable, oldValue, newValue) -> showViewMode());
		getChildren().add(splitPane);
		showViewMode();
		renderPreview();
	}

	private void renderPreview() {
		// A null markdown, as after setMarkdown(null), is rendered as an empty document instead of
		// passing null to the parser.
		String text = getMarkdown() == null ? "" : getMarkdown();
		preview.getEngine().loadContent("<html><body>" + RENDERER.render(PARSER.parse(text)) + "</body></html>");
	}

	private void showViewMode() {
		// A null view mode falls back to BOTH, the same layout the default branch gives.
		ViewMode mode = getViewMode() == null ? ViewMode.BOTH : getViewMode();
		switch (mode) {
			case EDITOR_ONLY:
				splitPane.getItems().setAll(editor);
				break;
			case PREVIEW_ONLY:
				splitPane.getItems().setAll(preview);
				break;
			default:
				splitPane.getItems().setAll(editor, preview);
				break;
		}
	}

	@Override
	protected void layoutChildren() {
		// The split pane is sized to cover the whole region on each layout pass.
		splitPane.resizeRelocate(0, 0, getWidth(), getHeight());
	}

	public StringProperty markdownProperty() {
		return markdown;
	}

	public String getMarkdown() {
		return markdown.get();
	}

	public void setMarkdown(String markdown) {
		this.markdown.set(markdown);
	}

	public ViewMode getViewMode() {
		return viewMode.get();
	}

	public void setViewMode(ViewMode viewMode) {
		this.viewMode.set(viewMode);
	}
}
