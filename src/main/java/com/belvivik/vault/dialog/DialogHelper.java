/*
 * Manages a stack of modal dialogs layered in one dimmer pane, which the caller places in its
 * scene through getContent. Showing adds the dialog as the topmost child and fades the dimmer in
 * over one second. Hiding removes a given dialog or the topmost one, and the dimmer fades out only
 * once no dialog remains. One lock object guards the child list, visibility and caching, including
 * inside the animation callbacks. A click on the dimmer background closes the topmost dialog.
 */
package com.belvivik.vault.dialog;

import javafx.animation.Interpolator;
import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DialogHelper {
	private static final Logger logger = LogManager.getLogger(DialogHelper.class);
	private StackPane modalDimmer;
	/**
	 * Shared by show, hide and both fade-finish handlers, so stacking changes and the end of a
	 * fade do not interleave.
	 */
	private Object locker = new Object();

	public DialogHelper() {
		modalDimmer = new StackPane();
		modalDimmer.setId("ModalDialogDimmer");
		// Clicks on the background are consumed and close the last dialog
		modalDimmer.setOnMouseClicked(e -> {
            logger.trace("Mouse clicked on dimmer");
			e.consume();
			hide();
		});
		// The child list is empty here, so this call only makes the dimmer invisible.
		hide();
	}

	public Node getContent() {
		return modalDimmer;
	}

	public void show(Dialog dialog) {
		if (dialog == null) {
			return;
		}
		dialog.createLayout();
		logger.trace("Showing dialog: {}", dialog);
		synchronized (locker) {
			modalDimmer.getChildren().add(dialog);
			// Opacity resets to 0 on every show, so each show replays the fade-in, even when
			// dialogs are already stacked.
			modalDimmer.setOpacity(0);
			modalDimmer.setVisible(true);
			// Caching stays on only while the fade runs; the finish handler turns it off again.
			modalDimmer.setCache(true);
			EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>() {
			    public void handle(ActionEvent t) {
			    	synchronized (locker) {
						modalDimmer.setCache(false);
					}
			    }
			};
			KeyValue keyValue = new KeyValue(modalDimmer.opacityProperty(), 1, Interpolator.EASE_BOTH);
			KeyFrame keyFrame = new KeyFrame(Duration.seconds(1), onFinished, keyValue);
			Timeline timeline = new Timeline(keyFrame);
			timeline.play();
			dialog.setFocus();
		}
	}

	public boolean hasDialog() {
		return modalDimmer.getChildren().size() > 0;
	}

	public void hide() {
		hide(null);
	}

	public void hide(Dialog dialog) {
		synchronized (locker) {
			logger.trace("Hiding dialog: {}", dialog);
			int size = modalDimmer.getChildren().size();
			logger.trace("Current dialog count: {}", size);
			if (size == 0) {
				logger.debug("No dialog exists.");
				modalDimmer.setCache(false);
				modalDimmer.setVisible(false);
				return;
			} else if (dialog != null && !modalDimmer.getChildren().contains(dialog)) {
				logger.debug("Dialog doesn't exist.");
				return;
			} else {
				Node n = dialog;
				if (n == null) {
					logger.debug("No dialog specified. Close last.");
					// The topmost dialog is the last child; with three stacked, index 2 is
					// removed.
					n = modalDimmer.getChildren().get(size - 1);
				}
				modalDimmer.getChildren().remove(n);
				// The fade-out starts only when the last dialog leaves; while others remain, the
				// dimmer stays shown.
				if (this.modalDimmer.getChildren().isEmpty()) {
					modalDimmer.setCache(true);
					EventHandler<ActionEvent> onFinished = new EventHandler<ActionEvent>() {
					    public void handle(ActionEvent t) {
					    	synchronized (locker) {
								modalDimmer.setCache(false);
								// a dialog shown while this one faded out stays
								modalDimmer.setVisible(!modalDimmer.getChildren().isEmpty());
							}
					    }
					};
					KeyValue keyValue = new KeyValue(modalDimmer.opacityProperty(), 0, Interpolator.EASE_BOTH);
					KeyFrame keyFrame = new KeyFrame(Duration.seconds(1), onFinished, keyValue);
					Timeline timeline = new Timeline(keyFrame);
					timeline.play();
				}
			}
		}
	}

}
