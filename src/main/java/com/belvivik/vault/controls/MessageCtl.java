/*
 * A slide-in notification bar that shows queued messages one at a time. Callers on any thread add
 * messages through showMessage or its two shortcuts; a Timer thread polls the concurrent queue
 * once per delay period, and processMessage hands each result to the JavaFX thread with
 * Platform.runLater. There the bar's children are rebuilt with a green or red bullet and the bar
 * slides open, or, after enough empty polls, slides closed. stopTimer ends polling.
 */
package com.belvivik.vault.controls;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.util.ResourceHelper;

import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.application.Platform;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.text.Text;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MessageCtl extends HBox  {
	
	private static final Logger logger = LogManager.getLogger(MessageCtl.class);
	/**
	 * Thread-safe, because producers call showMessage from arbitrary threads while the Timer
	 * thread polls it.
	 */
	private Queue<UIMessage> _q = new ConcurrentLinkedQueue<UIMessage>();
	
	/**
	 * Open height in pixels, and also the distance the bar slides; both animations interpolate
	 * between 0 and this value.
	 */
	private double expandedHeight = 30;
	private double curHeight;

	private Button okBtn = new Button();
	private Region spacer = new Region();
	
	private ImageView red;
	private ImageView green;
	
	private Text message = new Text("");
	
	private Timer timer;
	
	private long delay = 1000;
	/**
	 * Number of consecutive empty polls before the bar is hidden; with a 1000 ms delay, the bar
	 * closes about five seconds after the last message.
	 */
	private long idleInterval = 5;
	private long idleCounter = 0;
	
    public MessageCtl() {
        getStyleClass().add("notifybar");
        this.setPrefHeight(expandedHeight);
        this.setMinHeight(0.0);
        
        okBtn.setId("notifyCloseButton");
        okBtn.setGraphic(ResourceHelper.getImageView("close.png"));
        okBtn.setOnAction(event -> hide());
        
        HBox.setHgrow(spacer, Priority.ALWAYS);
        
        red = ResourceHelper.getImageView("bullet_red.png");
        green = ResourceHelper.getImageView("bullet_green.png");
        
        setAlignment(Pos.CENTER_LEFT);
        // A new node is visible by default, so this plays the collapse animation and leaves the
        // bar hidden until the first message arrives.
        hide();
        
		// Fixed-rate polling starts at once and repeats every delay milliseconds on the Timer's
		// own thread, never on the JavaFX thread.
		getTimer().schedule(new TimerTask() {
			@Override
			public void run() {
				processMessage();
			}
		}, 0, delay);
    }
    
	private void processMessage() {
		final UIMessage msg = _q.poll();
		if (msg == null) {
			// Empty polls 1 to 4 return here; the fifth reaches 5, which is not below 5, so it
			// falls through, resets the counter and schedules a hide.
			if (++idleCounter < idleInterval) {
				return;
			}
		}
		idleCounter = 0;
		
		Platform.runLater(new Runnable() {
			
			@Override
			public void run() {
				// msg is null only on that fifth idle poll; any real message resets the idle count
				// and replaces whatever is currently shown.
				if (msg != null) {
					message.setText(msg.getMessage());
					ImageView img;
					if (msg.getLevel() == UIMessage.Level.NOTIFICATION) {
						img = green;
					} else {
						img = red;
					}
					// Children are cleared and re-added so the bullet image can change between
					// notification and warning levels.
					getChildren().clear();
					getChildren().addAll(img, message, spacer, okBtn);
					show();
				} else {
					hide();
				}				
			}
		});
	}
    
	private void show() {  
        Animation animation = new Transition() {
	        {
	            setCycleDuration(Duration.millis(250));
	        }
	 
	        @Override
	        protected void interpolate(double fraction) {
	            // At fraction 0.4, height is 12 and the bar is shifted down by 18, so it appears
	            // to rise into place.
	            double height = expandedHeight * fraction;
	            setPrefHeight(height);
	            setTranslateY(expandedHeight - height);
	        }
        };
        setVisible(true);
        animation.play();  
    }  
  
    private void hide() {  
        // Only a visible bar is animated, so repeated idle hides do nothing.
        if (isVisible()) {  
            (new Transition() {
                {  
                    setCycleDuration(Duration.millis(250));  
                }  
     
                @Override  
                protected void interpolate(double fraction) {
                    curHeight = expandedHeight * (1.0 - fraction);
                    setPrefHeight(curHeight);
                    setTranslateY(expandedHeight - curHeight); 
                }
            } ).play();
            setVisible(false);  
        }
    }
    
	/**
	 * Cancels the polling thread; synchronized with getTimer so both see one consistent timer
	 * field.
	 */
	public synchronized void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}
	
	private synchronized Timer getTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		return timer;
	}
	
    public void showMessage(UIMessage.Level level, String content, Object... args) {
    	// Null or empty content is logged and dropped, and nothing is queued.
    	if (StringUtil.isNullOrEmpty(content)) {
    		logger.warn("Notofication content cannto be null/empty.");
    		return;
    	}
    	UIMessage message = new UIMessage(level, content, args);
    	_q.add(message);
    }
    
    public void showNotification(String content, Object... args) {
    	showMessage(UIMessage.Level.NOTIFICATION, content, args);
    }
    
    public void showWarning(String content, Object... args) {
    	showMessage(UIMessage.Level.WARNING, content, args);
    }
	
    /**
     * Discards messages not yet displayed; it does not hide the message currently shown.
     */
    public void clear() {
    	_q.clear();
    }
	
}
