/*
 * Provides an 11x11 grip region that resizes a Stage from its bottom-right corner while the mouse
 * is dragged. A press records the gap between the pointer and the stage's bottom-right corner.
 * Each drag then places that corner at the pointer plus the gap, clamps it to the visual bounds of
 * the screen under the stage's top-left corner, and keeps the size no smaller than the given
 * minimum width and height.
 */
package com.belvivik.vault.controls;

import javafx.event.EventHandler;
import javafx.geometry.Rectangle2D;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;
import javafx.stage.Screen;
import javafx.stage.Stage;

/**
 * WindowResizeButton handles child window resizing. The class
 * should be added to child window in order to function.
 */
public class WindowResizeButton extends Region {
    private double dragOffsetX;
    private double dragOffsetY;

    public WindowResizeButton(final Stage stage, 
        final double stageMinimumWidth, final double stageMinimumHeight) {
        // Add a window resize handler to the bottom right of the stage.
        setId("window-resize-button");
        setPrefSize(11, 11);
        setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
			public void handle(MouseEvent event) {
                // Offset from the pointer to the stage's bottom-right corner; consuming the press
                // stops it from reaching handlers on parent nodes.
                dragOffsetX = stage.getX() + stage.getWidth() - event.getScreenX();
                dragOffsetY = stage.getY() + stage.getHeight() - event.getScreenY();
                event.consume();
            }
        });
        setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
			public void handle(MouseEvent event) {
                Screen screen = null;
                // Falls back to the screen containing (0, 0) when no screen holds the stage's
                // top-left corner.
                if (Screen.getScreensForRectangle(stage.getX(), stage.getY(), 1, 1).size() > 0) {
                    screen = Screen.getScreensForRectangle(
                        stage.getX(),
                        stage.getY(),
                        1, 1).get(0);
                }
                else {
                    screen = Screen.getScreensForRectangle(
                        0,
                        0,
                        1, 1).get(0);
                }
                Rectangle2D bounds = screen.getVisualBounds();
                // Example: with the stage at x 100, the pointer at 900 and an offset of 5, the
                // right edge would be 905. If the screen's max x is 880, the width becomes 780,
                // and it is then raised to the minimum width if 780 is smaller.
                double maxX = Math.min(bounds.getMaxX(), event.getScreenX() + dragOffsetX);
                double maxY = Math.min(bounds.getMaxY(), event.getScreenY() + dragOffsetY);
                stage.setWidth(Math.max(stageMinimumWidth, maxX - stage.getX()));
                stage.setHeight(Math.max(stageMinimumHeight, maxY - stage.getY()));
            }
        });
    }
}
