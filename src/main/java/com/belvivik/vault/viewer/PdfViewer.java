/*
 * Reads a whole PDF stream into memory, loads it with PDFBox, and shows one page at a time as a
 * JavaFX image inside the inherited viewer and container. Each page is rendered at 144 DPI on
 * demand, copied pixel by pixel into a WritableImage, and then scaled by resize, which keeps one
 * scale shared by all zoom and fit modes. Page navigation, printing and getInputStream all reuse
 * the same renderer and byte array, so getViewer must succeed before they have any effect.
 */
package com.belvivik.vault.viewer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javafx.print.PrinterJob;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/**
 * PDF viewer: renders one page at a time with PDFBox's PDFRenderer.
 */
public class PdfViewer extends EmbeddedViewer {

	private static final Logger logger = LogManager.getLogger(PdfViewer.class);

	/**
	 * 144 DPI is twice the 72 points per inch of PDF units, so a Letter page of 612×792 pt renders
	 * at 1224×1584 px.
	 */
	private static final float RENDER_DPI = 144f;

	/**
	 * The raw bytes are kept so that getInputStream and hasContent can serve them after loading.
	 */
	private byte[] data;
	private PDDocument document;
	private PDFRenderer renderer;
	private final ImageView imageView = new ImageView();

	/**
	 * 0.0 means no scale has been computed yet; resize then treats RETAIN as FIT.
	 */
	private double scale = 0.0;
	private double zoomFactor = 0.1; // fraction of scale per zoom operation
	/**
	 * The last mode other than RETAIN; showPage reapplies it to each new page if it is FIT, WIDTH
	 * or HEIGHT.
	 */
	private String lastMode = "FIT";

	public PdfViewer() {
	}

	@Override
	public ScrollPane getViewer(InputStream is) {
		// Any failure in reading, parsing or the first render is logged, and the container is
		// still returned, possibly without a page or toolbar.
		try {
			data = is.readAllBytes();
			document = Loader.loadPDF(data);
			renderer = new PDFRenderer(document);
			totalPg.set(document.getNumberOfPages());
			imageView.setPreserveRatio(true);
			imageView.addEventHandler(MouseEvent.ANY, mouseEventHandler);
			viewer.getChildren().add(imageView);
			setToolbar(first, back, next, last, zoomIn, zoomOut, resizeFit, resizeWidth, resizeHeight);
			showPage(1);
		} catch (Exception e) {
			logger.warn("Failed to load PDF.", e);
		}
		return container;
	}

	private WritableImage renderPage(int pageIndex) throws IOException {
		BufferedImage page = renderer.renderImageWithDPI(pageIndex, RENDER_DPI);
		int width = page.getWidth();
		int height = page.getHeight();
		// getRGB returns packed ARGB ints row by row with a scan width equal to the image width,
		// which matches the IntArgb format given to the PixelWriter, so the pixels copy across in
		// one call.
		int[] pixels = page.getRGB(0, 0, width, height, null, 0, width);
		WritableImage image = new WritableImage(width, height);
		image.getPixelWriter().setPixels(0, 0, width, height, PixelFormat.getIntArgbInstance(), pixels, 0, width);
		return image;
	}

	private void showPage(int page) {
		// Out-of-range pages are ignored, so next on the last page or back on the first does
		// nothing; page is 1-based while the renderer index is 0-based.
		if (renderer == null || page < 1 || page > totalPg.get()) {
			return;
		}
		try {
			imageView.setImage(renderPage(page - 1));
			currentPg.set(page);
			refreshPageLabel();
			// A new page reapplies FIT, WIDTH or HEIGHT; after any zoom, lastMode is a zoom mode,
			// so RETAIN keeps the current scale instead.
			resize(lastMode.equals("FIT") || lastMode.equals("WIDTH") || lastMode.equals("HEIGHT") ? lastMode : "RETAIN");
		} catch (IOException e) {
			logger.warn("Failed to render page {}.", page, e);
		}
	}

	private void resize(String mode) {
		if (imageView.getImage() == null) {
			return;
		}
		double contentWidth = imageView.getImage().getWidth();
		double contentHeight = imageView.getImage().getHeight();
		// A container not yet laid out reports a size of 0, so the inherited default dimensions
		// are used instead.
		double viewerWidth = container.getWidth() == 0.0 ? DEFAULTVWIDTH : container.getWidth();
		double viewerHeight = container.getHeight() == 0.0 ? DEFAULTVHEIGHT : container.getHeight();
		// E.g. a 1224×1584 image in an 800×600 viewer: FIT picks min(0.654, 0.379) = 0.379, WIDTH
		// gives 0.654 and HEIGHT 0.379; ZOOMIN from 0.379 gives 0.417 and ZOOMOUT 0.341, while
		// ZOOM and RETAIN leave the scale as it is.
		if (mode.equals("FIT") || (mode.equals("RETAIN") && scale == 0.0)) {
			scale = Math.min(viewerWidth / contentWidth, viewerHeight / contentHeight);
		} else if (mode.equals("WIDTH")) {
			scale = viewerWidth / contentWidth;
		} else if (mode.equals("HEIGHT")) {
			scale = viewerHeight / contentHeight;
		} else if (mode.equals("ZOOMIN")) {
			scale = scale * (1.0 + zoomFactor);
		} else if (mode.equals("ZOOMOUT")) {
			scale = scale * (1.0 - zoomFactor);
		}
		// RETAIN is never stored, so the remembered mode survives page changes; ZOOMIN, ZOOMOUT
		// and ZOOM are stored and make later pages use RETAIN.
		if (!mode.equals("RETAIN")) {
			lastMode = mode;
		}
		// The scaled size becomes the fit size; e.g. a scale of 0.379 gives about 464×600 for the
		// Letter page, which an 800-wide viewer centers at a left offset of about 168.
		contentWidth = contentWidth * scale;
		contentHeight = contentHeight * scale;
		imageView.setFitWidth(contentWidth);
		imageView.setFitHeight(contentHeight);
		// center
		AnchorPane.setLeftAnchor(imageView, Math.max(0.0, (viewerWidth - contentWidth) / 2.0));
		// Offsets are clamped at 0, so an image larger than the viewer starts at the top-left edge
		// instead of being shifted out of view.
		AnchorPane.setTopAnchor(imageView, Math.max(0.0, (viewerHeight - contentHeight) / 2.0));
	}

	@Override
	public void resizeToFit() {
		resize("FIT");
	}

	@Override
	public void resizeToWidth() {
		resize("WIDTH");
	}

	@Override
	public void resizeToHeight() {
		resize("HEIGHT");
	}

	@Override
	public void zoomIn() {
		resize("ZOOMIN");
	}

	@Override
	public void zoomOut() {
		resize("ZOOMOUT");
	}

	@Override
	public void zoom(Double zoomLevel) {
		// The given level replaces the scale directly; 1.0 shows the page at its rendered 144 DPI
		// size.
		scale = zoomLevel;
		resize("ZOOM");
	}

	@Override
	public void firstPage() {
		showPage(1);
	}

	@Override
	public void nextPage() {
		// Relies on showPage to ignore a page past the end.
		showPage(currentPg.get() + 1);
	}

	@Override
	public void prevPage() {
		showPage(currentPg.get() - 1);
	}

	@Override
	public void lastPage() {
		showPage(totalPg.get());
	}

	@Override
	public InputStream getInputStream() {
		// Each call returns a new stream over the same bytes, so callers read independently of one
		// another.
		return data == null ? null : new ByteArrayInputStream(data);
	}

	@Override
	public boolean hasContent() {
		return data != null && data.length > 0;
	}

	@Override
	public void print(String printer) {
		PrinterJob job = PrinterJob.createPrinterJob();
		// A null job means no printer job could be created; a PDF that never loaded also stops
		// here.
		if (job == null || renderer == null) {
			logger.warn("Could not create a printer job.");
			return;
		}
		try {
			// Every page is rendered again at 144 DPI and fit to the printable width with its
			// ratio kept; the first failed printPage returns without calling endJob.
			for (int i = 0; i < totalPg.get(); i++) {
				ImageView page = new ImageView(renderPage(i));
				page.setPreserveRatio(true);
				page.setFitWidth(job.getJobSettings().getPageLayout().getPrintableWidth());
				if (!job.printPage(page)) {
					logger.warn("Printing failed at page {}.", i + 1);
					return;
				}
			}
			job.endJob();
		} catch (IOException e) {
			logger.warn("Failed to render page for printing.", e);
		}
	}
}
