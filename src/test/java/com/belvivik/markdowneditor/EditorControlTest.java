/*
 * Drives an EditorControl on the JavaFX thread and reads its preview back by running scripts in
 * the preview's web engine. It checks that the markdown text, the editor and the rendered preview
 * stay in step, and that the view mode decides what the split pane holds. Every read or change of
 * the control goes through fx, which runs the call on the FX thread and waits for its value.
 */
package com.belvivik.markdowneditor;

import static com.belvivik.vault.AppHarness.fx;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.belvivik.vault.AppHarness;

import javafx.concurrent.Worker;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EditorControlTest {

	@BeforeAll
	static void startFx() {
		// The toolkit must be running before fx can post work with Platform.runLater, and
		// toolkit() ignores a toolkit that is already started.
		AppHarness.toolkit();
	}

	/** Waits for the preview to load and returns the result of the script. */
	static Object preview(EditorControl control, String script) throws Exception {
		// Polls up to 100 times, 100 ms apart, so about ten seconds in all. The script runs only
		// once the load worker has succeeded, and a null or empty-string result counts as not
		// ready yet. A count of 0 is neither, so it comes back at once.
		for (int i = 0; i < 100; i++) {
			Object value = fx(() -> control.preview.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED
					? control.preview.getEngine().executeScript(script) : null);
			if (value != null && !"".equals(value)) {
				return value;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	void markdownAndViewModeDriveThePreview() throws Exception {
		EditorControl control = fx(EditorControl::new);
		fx(() -> { control.setMarkdown("# Title\n\nsome *text* <script>x=1</script>"); return null; });
		// The ternary returns '' while the page has no h1, which preview treats as not ready and
		// retries, instead of the script failing on a null element.
		assertEquals("Title", preview(control, "document.querySelector('h1') ? document.querySelector('h1').textContent : ''"));
		assertEquals("text", preview(control, "document.querySelector('em').textContent"));
		assertEquals(0, preview(control, "document.getElementsByTagName('script').length"), "raw html is escaped");
		assertEquals(control.getMarkdown(), fx(() -> control.editor.getText()));

		// typing in the editor changes the markdown and the preview
		fx(() -> { control.editor.setText("## Changed"); return null; });
		// getMarkdown is read right after the fx call that set the editor text has returned, so
		// the markdown has already followed the editor by then.
		assertEquals("## Changed", control.getMarkdown());
		assertEquals("Changed", preview(control, "document.querySelector('h2') ? document.querySelector('h2').textContent : ''"));

		assertEquals(EditorControl.ViewMode.BOTH, control.getViewMode());
		// The split pane's items are copied on the FX thread so the comparison sees a fixed list:
		// BOTH holds the editor then the preview, and each of the other two modes leaves only one
		// of them.
		assertEquals(List.of(control.editor, control.preview), fx(() -> List.copyOf(control.splitPane.getItems())));
		fx(() -> { control.setViewMode(EditorControl.ViewMode.PREVIEW_ONLY); return null; });
		assertEquals(List.of(control.preview), fx(() -> List.copyOf(control.splitPane.getItems())));
		fx(() -> { control.setViewMode(EditorControl.ViewMode.EDITOR_ONLY); return null; });
		assertTrue(fx(() -> List.copyOf(control.splitPane.getItems())).equals(List.of(control.editor)));
	}
}
