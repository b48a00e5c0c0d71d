/*
 * Shows a single image from a stream inside the EmbeddedViewer container, with zoom and fit
 * controls. Page navigation does nothing here. All scaling goes through resize(mode): it takes the
 * loaded image size and the container size, sets scale according to the mode, applies the scaled
 * size to the ImageView, and centers the image whenever it is smaller than the viewport.
 */
package com.belvivik.vault.viewer;

import java.io.InputStream;

import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ImageViewer extends EmbeddedViewer {

	private static final Logger logger = LogManager.getLogger(ImageViewer.class);

	private ImageView imageView;

	private double contentWidth = 0.0;
    private double contentHeight = 0.0;
    /**
     * Subtracted from the container size. At 0.0 it has no effect.
     */
    private double scrollerOffset = 0.0; // fudge offset
    /**
     * Stays 0.0 until the first resize. RETAIN treats 0.0 as "no scale yet".
     */
    private double scale = 0.0;
    /**
     * Zoom in multiplies scale by 1.1 and zoom out by 0.9. So 1.0 zoomed in then out becomes 0.99,
     * not 1.0.
     */
    private double zoomFactor = 0.1; // fraction of scale per zoom operation
    
    private InputStream is;
    
	public ImageViewer() {
	}

	@Override
	public ScrollPane getViewer(InputStream is) {
		this.is = is;
		try {			
			container.setContent(viewer);
			// The image is decoded to fit within 1018x665 with its ratio kept. A 4000x3000 source
			// loads as about 887x665, and all later scaling works from those pixels.
			Image image = new Image(is, DEFAULTVWIDTH, DEFAULTVHEIGHT, true, false);
			logger.debug("Loadded image w={}, h={}", image.getWidth(), image.getHeight());
			imageView = new ImageView(image);
			logger.debug("imageview:{}", imageView);
			AnchorPane.setLeftAnchor(imageView, 0.0);
			AnchorPane.setTopAnchor(imageView, 0.0);
			AnchorPane.setRightAnchor(imageView, 0.0);
			AnchorPane.setBottomAnchor(imageView, 0.0);
			// Moving the mouse over the image also reveals the toolbar.
			imageView.addEventHandler(MouseEvent.ANY, mouseEventHandler);
			viewer.getChildren().add(imageView);
			// Five buttons, placed at x = 10, 50, 90, 130 and 170.
			setToolbar(zoomIn, zoomOut, resizeFit, resizeWidth, resizeHeight);
			
			resizeToFit();

		} catch (Exception e) {
			logger.warn("Failed to load image.", e);
		}
		return container;
	}

    public void resize(String mode) {
    	logger.debug("resizemode:{}", mode);
        // Read from the image on every call, so scale always applies to the loaded size, never to
        // the previous display size.
        contentWidth = imageView.getImage().getWidth();
        contentHeight = imageView.getImage().getHeight();
        logger.debug("content width:{}, height:{}", contentWidth, contentHeight);
        logger.debug("container width:{}, height:{}", container.getWidth(), container.getHeight());
        // A container that has not been laid out yet reports 0, so the default viewer size is used
        // instead.
        double viewerWidth = container.getWidth() == 0.0 ? DEFAULTVWIDTH : container.getWidth() - scrollerOffset;
        double viewerHeight = container.getHeight() == 0.0 ? DEFAULTVHEIGHT : container.getHeight() - scrollerOffset;
        logger.debug("viewer width:{}, height:{}", viewerWidth, viewerHeight);
        if (mode.equals("FIT")) {
	        // For a 1018x665 viewer and an 887x665 image: min(1.148, 1.0) = 1.0.
	        scale = Math.min(viewerWidth / contentWidth, viewerHeight / contentHeight);
        } else if (mode.equals("WIDTH")) {
        	scale = viewerWidth / contentWidth;
        } else if (mode.equals("HEIGHT")) {
        	scale = viewerHeight / contentHeight;
        } else if (mode.equals("RETAIN")) {
        	// retain scale.  if it is 0.0, just resize to fit
        	if (scale == 0.0) {
		        scale = Math.min(viewerWidth / contentWidth, viewerHeight / contentHeight);        		
        	}
        } else if (mode.equals("ZOOMIN")) {
        	scale = scale * (1.0 + zoomFactor);
        } else if (mode.equals("ZOOMOUT")) {
        	scale = scale * (1.0 - zoomFactor);
        } else if (mode.equals("ZOOM")) {
        	// do nothing.  scale preset.
        }
        // The ZOOM mode and any unknown mode leave scale unchanged.
        logger.debug("scale:{}", scale);
        contentWidth = contentWidth * scale;
        contentHeight = contentHeight * scale;
        logger.debug("after scaling.  content width:{}, height:{}", contentWidth, contentHeight);
        imageView.setFitWidth(contentWidth);
        imageView.setFitHeight(contentHeight);
        logger.debug("viewer width:{}, height:{}", viewerWidth, viewerHeight);
        logger.debug("content width:{}, height:{}", contentWidth, contentHeight);
        // center
        if (viewerWidth > contentWidth) {
        	// For viewer width 1018 and content width 887, the left anchor is 509 - 443.5 = 65.5.
        	AnchorPane.setLeftAnchor(imageView, (viewerWidth / 2.0) - (contentWidth / 2.0));
        } else {
        	AnchorPane.setLeftAnchor(imageView, 0.0);
        }
        if (viewerHeight > contentHeight) {
       		AnchorPane.setTopAnchor(imageView, (viewerHeight / 2.0 ) - (contentHeight / 2.0));
        } else {
        	AnchorPane.setTopAnchor(imageView, 0.0);
        }
    }
    
    /**
     * Reapplies the current scale to a new container size, or fits the image if no scale is set
     * yet.
     */
    public void retainScale() {
    	resize("RETAIN");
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
    public void zoom(Double zoomValue) {
    	// The value is an absolute scale relative to the loaded image size. A null value throws on
    	// unboxing.
    	scale = zoomValue;
    	resize("ZOOM");
    }
    
	@Override
	public void firstPage() {
		// nothing.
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
		// nothing.
	}

	@Override
	public InputStream getInputStream() {
		return is;
	}

	@Override
	public boolean hasContent() {
		// True once any stream has been given, even if loading the image failed.
		return is != null;
	}

	@Override
	public void print(String printer) {
		// Prints the image view through the base helper. The boolean result is discarded.
		print(imageView);
	}

}
