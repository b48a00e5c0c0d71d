/*
 * Provides window controls for a Stage: maximize, minimize and close buttons, plus dragging and
 * double-click handling on a ToolBar when built through getInstance. Maximizing saves the stage
 * bounds and fills the visual bounds of the screen under the stage's top-left corner, and toggling
 * again restores the saved bounds. Dragging records the press point in scene coordinates and moves
 * the stage so that point follows the pointer, except while the window is maximized.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.ListUtil;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Button;
import javafx.scene.control.ToolBar;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * WindowButtons holds hbox for window control button like close,
 * minimize and maximize.
 */
public class WindowButtons extends HBox {
    private static final Logger logger = LogManager.getLogger(WindowButtons.class);
    private Stage stage;

    /**
     * Bounds saved when maximizing and reapplied on restore; null until the first maximize.
     */
    private Rectangle2D backupWindowBounds = null;
    private boolean maximized = false;
    /**
     * Press position relative to the scene, used as the drag anchor.
     */
    private double mouseDragOffsetX;
    private double mouseDragOffsetY;
    private final Button closeBtn = new Button();
    private final Button minBtn = new Button();
    private final Button maxBtn = new Button();

    public Button getCloseBtn() {
        return closeBtn;
    }
    
    /**
     * Wires the toolbar's click, press and drag handlers to the new instance; these setOn calls
     * replace any handlers the bar already had.
     */
    public static WindowButtons getInstance(Stage stage, ToolBar bar) {
        WindowButtons buttons = new WindowButtons(stage);
        bar.setOnMouseClicked((MouseEvent javafxEvent) -> {
            // A double click anywhere on the bar toggles maximize.
            if (javafxEvent.getClickCount() == 2) {
                buttons.toogleMaximized();
            }
        });
        bar.setOnMousePressed(javafxEvent
        		-> buttons.onMousePressed(javafxEvent));
        bar.setOnMouseDragged(javafxEvent
        		-> buttons.onMouseDragged(javafxEvent));
        return buttons;
    }

    public WindowButtons(Stage stage) {
        super(4);
        this.stage = stage;
        closeBtn.setId("window-close");
        // Default close action; setOnClose can replace it.
        closeBtn.setOnAction((javafxEvent) -> {
            stage.close();
        });
        minBtn.setId("window-min");
        minBtn.setOnAction((javafxEvent) -> {
            stage.setIconified(true);
        });
        maxBtn.setId("window-max");
        maxBtn.setOnAction(new EventHandler<ActionEvent>() {
            @Override
			public void handle(ActionEvent actionEvent) {
                toogleMaximized();
            }
        });

        // The buttons are laid out left to right as max, min, close, with the spacing of 4 passed
        // to the HBox constructor.
        this.getChildren().addAll(maxBtn, minBtn, closeBtn);
    }

    public void onMousePressed(MouseEvent event) {
        this.mouseDragOffsetX = event.getSceneX();
        this.mouseDragOffsetY = event.getSceneY();
    }

    public void onMouseDragged(MouseEvent event) {
        if (!isMaximized()) {
            // Example: a press at scene point (100, 10) and the pointer now at screen point (600,
            // 300) put the stage at (500, 290), keeping the grabbed point under the pointer.
            stage.setX(event.getScreenX() - mouseDragOffsetX);
            stage.setY(event.getScreenY() - mouseDragOffsetY);
        }
    }
    
    public void setOnClose(EventHandler<ActionEvent> onClose) {
    	// A null handler is ignored, so the current close action stays in place.
    	if (onClose != null) {
    		this.closeBtn.setOnAction(onClose);
    	}
    }
    
    public void toogleMaximized() {
        // The screen is chosen from a 1x1 rectangle at the stage's top-left corner; only the
        // maximize branch needs it, and it is checked for null there.
        final Screen screen = ListUtil.firstOf(
            Screen.getScreensForRectangle(
                stage.getX(),
                stage.getY(),
                1, 1));

        if (maximized) {
            maximized = false;
            // Restoring reapplies the bounds that were saved when maximizing.
            if (backupWindowBounds != null) {
                stage.setX(backupWindowBounds.getMinX());
                stage.setY(backupWindowBounds.getMinY());
                stage.setWidth(backupWindowBounds.getWidth());
                stage.setHeight(backupWindowBounds.getHeight());
            }
        } else {
            // If no screen is found, both the window and the flag are left unchanged.
            if (screen == null) {
                logger.info("Screen not found.");
                return;
            }

            maximized = true;

            logger.debug("stage x:{} stage y:{} stage width:{}, stage height:{}", 
                stage.getX(), stage.getY(), stage.getWidth(), stage.getHeight());
            // Bounds are saved before the stage is moved so that restore can return to them.
            backupWindowBounds = new Rectangle2D(
                stage.getX(), stage.getY(),
                stage.getWidth(), stage.getHeight());
            logger.debug("screen min x:{} screen min y:{}",
                screen.getVisualBounds().getMinX(),
                screen.getVisualBounds().getMinY());
            logger.debug("screen width:{} screen height:{}",
                screen.getVisualBounds().getWidth(),
                screen.getVisualBounds().getHeight());
            // Visual bounds leave out areas such as the taskbar, so the maximized window does not
            // cover them.
            stage.setX(screen.getVisualBounds().getMinX());
            stage.setY(screen.getVisualBounds().getMinY());
            stage.setWidth(screen.getVisualBounds().getWidth());
            stage.setHeight(screen.getVisualBounds().getHeight());
        }
    }

    public boolean isMaximized() {
        return maximized;
    }
}
