/*
 * Shows a text stream in a fixed-width, word-wrapping TextArea inside the inherited container and
 * lets the user edit it. getViewer decodes the stream as UTF-8 and loads it into the area. Only
 * after that does it attach the change listener, so loading alone never marks the viewer dirty.
 * Each later edit clears the cached dataSize and sets the dirty flag, and getInputStream turns the
 * current text back into a stream and refills that cache for hasContent. All resize, zoom and
 * toolbar actions go through resize(String), and the paging methods do nothing because the text is
 * one scrolling area.
 */
package com.belvivik.vault.viewer;

import com.belvivik.common.util.FileUtil;
import com.belvivik.vault.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TextViewer extends EmbeddedViewer {
	private static final Logger logger = LogManager.getLogger(TextViewer.class);
	
	private static final double DEFAULT_WIDTH = 1018.0;
	private static final double DEFAULT_HEIGHT = 665.0;
	
	private TextArea textArea;
	
	private double scale = 0.0;
	private double zoomFactor = 0.1;
	
	/**
	 * Byte count of the last stream built by getInputStream; null means it must be recomputed,
	 * which the text listener forces after every edit.
	 */
	private Integer dataSize;
	
	/** constructor */
	public TextViewer() { }
	
	/** create the text viewer */
	@Override
	public ScrollPane getViewer(InputStream in) {
		// Scroll bars on the outer container are turned off because the TextArea scrolls its own
		// content.
		container.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		container.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);

		textArea = new TextArea();
		// Minimum, preferred and maximum width are all DEFAULT_WIDTH, which pins the width, while
		// height only gets a minimum and a preferred value.
		textArea.setMinWidth(DEFAULT_WIDTH);
		textArea.setPrefWidth(DEFAULT_WIDTH);
		textArea.setMaxWidth(DEFAULT_WIDTH);
		textArea.setMinHeight(DEFAULT_HEIGHT);
		textArea.setPrefHeight(DEFAULT_HEIGHT);
		textArea.setWrapText(true);
		
		logger.debug("textarea width:{}, height:{}", textArea.getWidth(), textArea.getHeight());
		
		setAnchors(textArea);

		// add mouse event handler
		textArea.addEventHandler(MouseEvent.ANY, mouseEventHandler);
		
		// hide the toolbar buttons while typing
		textArea.setOnKeyPressed((KeyEvent event) -> {
                setButtonOpacities(0.0);
            });
		
		try {
			if (in != null) {
				textArea.setText(readFile(in));
			} else {
				textArea.setText("");
			}
			logger.debug("textArea:{}", textArea);
		} catch (Exception e) {
		}
		
		// mark the viewer dirty whenever the text changes
		textArea.textProperty().addListener((observable, oldValue, newValue) -> {
            dataSize = null;
            setDirty(true);
        });
		
		viewer.getChildren().addAll(textArea);

		// set toolbar button listeners
		setToolbar(zoomIn, zoomOut);
		
		resizeToFit();
		
		return container;
	}
	
	/**
	 * Reads the whole stream into memory and decodes it as UTF-8; on IOException it logs and
	 * returns an empty string, so the viewer opens empty instead of failing.
	 */
	private String readFile(InputStream in) {
		try {
			byte[] data = FileUtil.readStreamToByteArray(in);
			return new String(data, StandardCharsets.UTF_8);
		} catch (IOException e) {
			logger.error("Exception while reading text file from inputstream", e);
		}
		return "";
	}
	
	/** resize */
	public void resize(String option) {
		logger.debug("resizemode:{}", option);
		
		// FIT, WIDTH, HEIGHT, RETAIN and ZOOM change no font; every option, known or not, still
		// reaches the preferred-size update at the end.
		if (option.equals("FIT") || option.equals("WIDTH") || option.equals("HEIGHT") 
				|| option.equals("RETAIN")) {
			// no-op
		} else if (option.equals("ZOOM")) {
			// no-op
		} else if (option.equals("ZOOMIN")) {
			// Scales the font size of the Text node inside the TextArea by 1 plus or minus
			// zoomFactor, rounded to whole points: 12 becomes 13 on zoom in and 11 on zoom out.
			// Small sizes stall, since 4 times 1.1 is 4.4 and stays 4, and 5 times 0.9 is 4.5 and
			// rounds back to 5. setStyle replaces the whole inline style each time.
			int fdim = (int) Math.round(((Text) textArea.lookup(".text")).getFont().getSize() * (1 + zoomFactor));
			textArea.setStyle("-fx-font-size: " + fdim + ";");
		} else if (option.equals("ZOOMOUT")) {
			int fdim = (int) Math.round(((Text) textArea.lookup(".text")).getFont().getSize() * (1 - zoomFactor));	
			textArea.setStyle("-fx-font-size: " + fdim + ";");
		}
		
		textArea.setPrefWidth(container.getWidth());
		textArea.setPrefHeight(container.getHeight());
	}

	
	/** resize retain */
	public void retainScale() { resize("RETAIN"); }
	
	/** resize to fit */
	@Override
	public void resizeToFit() { resize("FIT"); }
	
	/** resize to width */
	@Override
	public void resizeToWidth() { resize("WIDTH"); }
	
	/** resize to height */
	@Override
	public void resizeToHeight() { resize("HEIGHT"); }
	
	/** zoom in */
	@Override
	public void zoomIn() { resize("ZOOMIN"); }	
	
	/** zoom out */
	@Override
	public void zoomOut() { resize("ZOOMOUT"); }
	
	/** zoom to given scale */
	@Override
	public void zoom(Double scale) 
	{ 
		this.scale = scale;
		resize("ZOOM");
	}
	
	/** get first page */
	@Override
	public void firstPage() { }
	
	/** get next page */
	@Override
	public void nextPage() { }
	
	/** get previous page */
	@Override
	public void prevPage() { }

	/** get last page */
	@Override
	public void lastPage() { }
	
	/** get inputstream */
	@Override
	public InputStream getInputStream() {
		String data = textArea.getText();
		logger.debug("text area:{}", data);
		InputStream in = TextUtil.getInputStream(data);
		
		try {
			// available() on the stream from TextUtil is taken as the content size; if anything
			// throws, the size is recorded as 0.
			dataSize = in.available();
		} catch (Exception e) {
			dataSize = 0;
		}
		
		return in;
	}
	
	/** get whether this viewer has content */
	@Override
	public boolean hasContent() {
		// When an edit has cleared the cache, getInputStream is called only to refill dataSize,
		// and the stream it returns is discarded.
		if (dataSize == null) {
			getInputStream();
		}
		logger.debug("dataSize:{}", dataSize);
		return dataSize != null;
	}
	
	@Override
	public void print(String fileName) {
		// The file name is not used; the inherited print receives the text area node.
		print(textArea);
	}
}
