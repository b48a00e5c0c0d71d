/*
 * Opens a file as a JavaFX MediaPlayer set to auto-play and wraps it in MediaControl, a BorderPane
 * with the video view in the center and a bar of play button, time slider, time label and volume
 * slider below. Player events drive the UI: status changes relabel the play button, and time
 * changes and readiness refresh the label and slider. Slider releases seek the player. stopPlaying
 * stops and then disposes the player, after which this control cannot play again.
 */
package com.belvivik.vault.viewer;

import java.io.File;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.scene.media.MediaView;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Plays an audio or video file (javafx.scene.media).
 */
public class MediaViewer {

	private static final Logger logger = LogManager.getLogger(MediaViewer.class);

	private final MediaControl mediaControl;

	/**
	 * @throws javafx.scene.media.MediaException if the file can't be played
	 */
	public MediaViewer(File file) {
		// The file is converted to a URI string because Media takes a URI, not a file path.
		MediaPlayer player = new MediaPlayer(new Media(file.toURI().toString()));
		player.setAutoPlay(true);
		mediaControl = new MediaControl(player);
	}

	public MediaControl getMediaControl() {
		return mediaControl;
	}

	/**
	 * Media view with play/pause, position and volume controls.
	 */
	public static class MediaControl extends BorderPane {
		private final MediaPlayer player;
		final Button playButton = new Button(">");
		final Slider timeSlider = new Slider();
		final Label timeLabel = new Label();

		public MediaControl(MediaPlayer player) {
			this.player = player;
			setId("mediaControl");
			MediaView mediaView = new MediaView(player);
			mediaView.setPreserveRatio(true);
			mediaView.fitWidthProperty().bind(widthProperty());
			// 40 px of height is held back for the bottom bar so the scaled video leaves room for
			// it.
			mediaView.fitHeightProperty().bind(heightProperty().subtract(40));
			setCenter(mediaView);

			playButton.setOnAction(event -> {
				if (player.getStatus() == MediaPlayer.Status.PLAYING) {
					player.pause();
				} else {
					// Playback restarts from the start time when the player is stopped or has
					// reached the end, so pressing play after the media finishes replays it.
					if (player.getStatus() == MediaPlayer.Status.STOPPED || player.getCurrentTime().greaterThanOrEqualTo(player.getTotalDuration())) {
						player.seek(player.getStartTime());
					}
					player.play();
				}
			});
			// The button shows '||' only while playing; every other status, including PAUSED,
			// STOPPED and READY, shows '>'.
			player.statusProperty().addListener((observable, oldValue, newValue) ->
					playButton.setText(newValue == MediaPlayer.Status.PLAYING ? "||" : ">"));
			player.setOnError(() -> logger.warn("Media error.", player.getError()));

			timeSlider.setMaxWidth(Double.MAX_VALUE);
			HBox.setHgrow(timeSlider, Priority.ALWAYS);
			// A seek happens when a thumb drag ends; the mouse-released handler below also seeks
			// after clicks on the track.
			timeSlider.valueChangingProperty().addListener((observable, oldValue, changing) -> {
				if (!changing) {
					seek();
				}
			});
			timeSlider.setOnMouseReleased(event -> seek());
			player.currentTimeProperty().addListener(observable -> updateValues());
			player.setOnReady(this::updateValues);

			Slider volumeSlider = new Slider(0, 1, player.getVolume());
			volumeSlider.setPrefWidth(70);
			// The player's volume is bound to the slider, which starts at the player's current
			// volume, so setting the volume directly on the player would throw while the binding
			// holds.
			player.volumeProperty().bind(volumeSlider.valueProperty());

			HBox mediaBar = new HBox(5, playButton, timeSlider, timeLabel, new Label("Vol"), volumeSlider);
			mediaBar.setId("mediaToolBar");
			mediaBar.setAlignment(Pos.CENTER);
			mediaBar.setPadding(new Insets(5, 10, 5, 10));
			setBottom(mediaBar);
		}

		/**
		 * The slider uses the default 0 to 100 range, so its value is a percent of the total
		 * duration; e.g. 25 on a 200 s clip seeks to 50 s. An unknown or indefinite duration skips
		 * the seek.
		 */
		private void seek() {
			Duration total = player.getTotalDuration();
			if (total != null && !total.isUnknown() && !total.isIndefinite()) {
				player.seek(total.multiply(timeSlider.getValue() / 100.0));
			}
		}

		private void updateValues() {
			Duration current = player.getCurrentTime();
			Duration total = player.getTotalDuration();
			timeLabel.setText(format(current) + " / " + format(total));
			// The slider moves only when the duration is known and positive and the user isn't
			// dragging it, so updates don't fight a drag; e.g. 30 s of 120 s sets it to 25.
			if (total != null && total.toMillis() > 0 && !total.isIndefinite() && !timeSlider.isValueChanging()) {
				timeSlider.setValue(current.toMillis() / total.toMillis() * 100.0);
			}
		}

		private static String format(Duration duration) {
			if (duration == null || duration.isUnknown() || duration.isIndefinite()) {
				return "--:--";
			}
			// Whole seconds are split into minutes and seconds; e.g. 125.7 s gives '02:05', and
			// minutes are not capped, so 6000 s gives '100:00'.
			int seconds = (int) Math.floor(duration.toSeconds());
			return String.format("%02d:%02d", seconds / 60, seconds % 60);
		}

		public void stopPlaying() {
			player.stop();
			player.dispose();
		}
	}
}
