/*
 * Abstract base for a document viewer shown inside a JavaFX scroll pane. It builds a fixed set of
 * icon buttons, wires each one to an abstract page, zoom or resize operation, and places toolbar
 * nodes left to right on an anchor pane that serves as the scroll pane's content. Subclasses
 * supply the content and the operations, then call setToolbar to place the nodes they want. Moving
 * the mouse over a button fades the toolbar in, and a background thread later fades it out on the
 * FX thread. lastOpacity and dueToEnd are shared between fade calls so that a new fade does not
 * start while one is still running.
 */
package com.belvivik.vault.viewer;

import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javafx.animation.FadeTransition;
import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.print.PrinterJob;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class EmbeddedViewer {

	private static final Logger logger = LogManager.getLogger(EmbeddedViewer.class);
	
	protected static final Image ICON_FIRST = ResourceHelper.getImage("go_first.png");
	protected static final Image ICON_BACK = ResourceHelper.getImage("go_previous.png");
	protected static final Image ICON_NEXT = ResourceHelper.getImage("go_next.png");
	protected static final Image ICON_LAST = ResourceHelper.getImage("go_last.png");

	protected static final Image ICON_ZOOMIN = ResourceHelper.getImage("zoom_in.png");
	protected static final Image ICON_ZOOMOUT = ResourceHelper.getImage("zoom_out.png");
	protected static final Image ICON_RESIZEFIT = ResourceHelper.getImage("fitToViewer.png");
	protected static final Image ICON_RESIZEWIDTH = ResourceHelper.getImage("fitToWidth.png");
	protected static final Image ICON_RESIZEHEIGHT = ResourceHelper.getImage("fitToHeight.png");
	
	protected static final double DEFAULTVWIDTH = 1018;
	protected static final double DEFAULTVHEIGHT = 665;
	
	/** buttons **/
	protected Button zoomIn = new Button("", new ImageView(ICON_ZOOMIN));
	protected Button zoomOut = new Button("", new ImageView(ICON_ZOOMOUT));
	protected Button first = new Button("", new ImageView(ICON_FIRST));
	protected Button back = new Button("", new ImageView(ICON_BACK));
	protected Button next = new Button("", new ImageView(ICON_NEXT));
	protected Button last = new Button("", new ImageView(ICON_LAST));
	protected Button resizeFit = new Button("", new ImageView(ICON_RESIZEFIT));	
	protected Button resizeWidth = new Button("", new ImageView(ICON_RESIZEWIDTH));	
	protected Button resizeHeight = new Button("", new ImageView(ICON_RESIZEHEIGHT));	
	/**
	 * The constructor sizes each button and attaches the hover handler by walking this array, so a
	 * new button gets neither unless it is listed here.
	 */
	protected Button[] allButtons = new Button[] {zoomIn, zoomOut, first, back, next, last, resizeFit, resizeWidth, resizeHeight};
	
	protected ScrollPane container = new ScrollPane();
	protected AnchorPane viewer = new AnchorPane();

	/**
	 * The first width or height change, from the initial layout, is skipped; only later container
	 * resizes call resizeToWidth or resizeToHeight.
	 */
	private boolean initResizeWidth = true;
	private boolean initResizeHeight = true;

	private final BooleanProperty dirtyProperty = new SimpleBooleanProperty(false); 
	
	/**
	 * Start opacity for the next fade, which is the target value of the previous fade.
	 */
	protected double lastOpacity = 0.0;
	/**
	 * Time in milliseconds when the running fade ends, or -1 before any fade has run.
	 */
	protected long dueToEnd = -1;
	
	/**
	 * Polled by the visibility thread; each mouse move pushes it 1700 ms into the future.
	 */
	private long scheduleDisappearTime = System.currentTimeMillis();
	/**
	 * Non-null while a hide countdown runs. It is set in the handler and cleared in a runLater
	 * block, both on the FX thread, so only one countdown thread is started at a time.
	 */
	private Thread visibilityThread;
	
	protected double buttonSize = 30;
	protected double buttonPadding = 10;
	
	protected List<Node> toolbarNodes = new LinkedList<>();
	
	protected ButtonMouseEventHandler mouseEventHandler = new ButtonMouseEventHandler();
	
	public Label pageLabel = new Label();
	/**
	 * These page values are not bound to pageLabel, so refreshPageLabel must be called after
	 * either one changes.
	 */
	public IntegerProperty currentPg = new SimpleIntegerProperty(1);
	public IntegerProperty totalPg = new SimpleIntegerProperty(1);
	
	public EmbeddedViewer() {
		container.setFitToHeight(true);
		container.setFitToWidth(true);
		container.widthProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
			if(!initResizeWidth) {
				resizeToWidth();
			}
			initResizeWidth = false;
		});
		container.heightProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
			if(!initResizeHeight) {
				resizeToHeight();
			}
			initResizeHeight = false;
		});
		container.setContent(viewer);
		
		zoomIn.setOnAction(event -> zoomIn());
		zoomOut.setOnAction(event -> zoomOut());

		first.setOnAction(event -> firstPage());
		back.setOnAction(event -> prevPage());
		next.setOnAction(event -> nextPage());
		last.setOnAction(event -> lastPage());

		resizeFit.setOnAction(event -> resizeToFit());
		resizeWidth.setOnAction(event -> resizeToWidth());
		resizeHeight.setOnAction(event -> resizeToHeight());

		// All buttons share one handler instance, which only reacts to mouse moves.
		for (Button btn : allButtons) {
			btn.setPrefSize(buttonSize, buttonSize);
			btn.addEventHandler(MouseEvent.ANY, mouseEventHandler);
		}
		
		refreshPageLabel();
	}
	
	public void styleUI(Scene scene, boolean theme) {
		// nothing to do.
	}
	
	public void refreshPageLabel() {
		pageLabel.setText(TextHelper.get("page") + " " + currentPg.getValue() + " / " + totalPg.getValue());
	}
	
	public abstract void resizeToFit();
	public abstract void resizeToWidth();
	public abstract void resizeToHeight();

	public abstract void zoomIn();
	public abstract void zoomOut();
	public abstract void zoom(Double zoomLevel);

	public abstract void firstPage();
	public abstract void nextPage();
	public abstract void prevPage();
	public abstract void lastPage();

	public abstract ScrollPane getViewer(InputStream is);
	
	public abstract InputStream getInputStream();
	public abstract boolean hasContent();
		
	public abstract void print(String printer);
	
    /**
     * Returns false without printing when no printer job can be created. The job is ended only
     * when printPage succeeds.
     */
    protected boolean print(Node printNode) {
		logger.debug("Creating a printer job...");
		PrinterJob job = PrinterJob.createPrinterJob();
		if (job == null) {
			logger.warn("Could not create a printer job.");
			return false;
		}
		logger.debug("Job: {}", job.jobStatusProperty().asString());
		boolean successPrinting = job.printPage(printNode);
		if (successPrinting) {
			job.endJob();
		} else {
			logger.warn("Printing failed.");
		}
		return successPrinting;
    }

    /**
     * Nodes are placed at x = padding, then each later node is shifted by the previous node's
     * width plus padding; with size 30 and padding 10 they land at 10, 50 and 90. A null node is
     * skipped and leaves no gap.
     */
    protected void setToolbar(Node... nodes) {
    	toolbarNodes.clear();
    	if (nodes == null || nodes.length == 0) {
    		return;
    	}
    	double xPt = buttonPadding;
    	for (Node node : nodes) {
    		if (node == null) {
    			logger.warn("Toolbar node cannot be null. Ignored.");
    			continue;
    		}
    		toolbarNodes.add(node);
    		AnchorPane.setLeftAnchor(node, xPt);
			AnchorPane.setTopAnchor(node, buttonPadding);
			xPt += getToolbarNodeWidth(node) + buttonPadding;
    	}
    	viewer.getChildren().addAll(toolbarNodes);
    	// The toolbar starts hidden and only appears after a mouse move.
    	setButtonOpacities(0.0);
    }

    /**
     * Width used for horizontal spacing in setToolbar; subclasses can override it for nodes wider
     * than a button.
     */
    protected double getToolbarNodeWidth(Node node) {
    	return buttonSize;
    }
    
    protected void setButtonOpacities(double toValue) {
		// A request made before the running fade ends is dropped rather than queued. For example,
		// a call within 250 ms of the previous fade has no effect.
		if (dueToEnd != -1 && System.currentTimeMillis() < dueToEnd) {
			return;
		}
		int fadeTime = 250;
		for (Node node : toolbarNodes) {
			FadeTransition ft = new FadeTransition(Duration.millis(fadeTime), node);
			ft.setFromValue(lastOpacity);
			ft.setToValue(toValue);
			ft.play();			
		}
		// Opacity is recorded as reached at once, so the next fade starts from this target value.
		dueToEnd = System.currentTimeMillis() + fadeTime;
		lastOpacity = toValue;
	}
	
	protected class ButtonMouseEventHandler implements EventHandler<MouseEvent> {

		public ButtonMouseEventHandler() {
		}

		@Override
		public void handle(MouseEvent event) {
			if (event.getEventType() == MouseEvent.MOUSE_MOVED) {
				scheduleDisappearTime = System.currentTimeMillis() + 1700;
				setButtonOpacities(0.75);
				if (visibilityThread == null) {
					visibilityThread = new Thread(() -> {
						// Keeps the toolbar shown while the deadline has not passed or the pointer
						// is over a zoom or resize button. Hovering the page buttons does not
						// extend the deadline.
						while (System.currentTimeMillis() < scheduleDisappearTime ||
								zoomIn.isHover() || zoomOut.isHover() ||
								resizeFit.isHover() || resizeWidth.isHover() || resizeHeight.isHover()) {
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {}
						}
						// The fade and the reset of the thread reference run on the FX thread,
						// because they touch scene nodes and handler state.
						Platform.runLater(() -> {
							setButtonOpacities(0.0);
							visibilityThread = null;
						});
					});
					visibilityThread.start();
				}
			}
		}
    }
	
	public boolean isDirty() {
		return dirtyProperty.get();
	}
	
	public void setDirty(boolean dirty) {
		dirtyProperty.set(dirty);
	}

    public Button getZoomIn() {
		return zoomIn;
	}

	public Button getZoomOut() {
		return zoomOut;
	}

	public Button getBack() {
		return back;
	}

	public Button getNext() {
		return next;
	}

	/**
	 * Pins the node to all four edges with zero offset, so it fills its anchor pane parent; null
	 * is ignored.
	 */
	public static void setAnchors(Node node) {
		if (node == null) {
			return;
		}
		AnchorPane.setLeftAnchor(node, 0.0);
		AnchorPane.setTopAnchor(node, 0.0);
		AnchorPane.setRightAnchor(node, 0.0);
		AnchorPane.setBottomAnchor(node, 0.0);
    }

}
