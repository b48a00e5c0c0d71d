/*
 * Builds a JavaFX modal dialog as a vertical box with a title, a content area and a Cancel/OK
 * button row, driven by a DialogParameter. Showing and hiding go through a DialogHelper. The
 * layout is built lazily and only once by createLayout, which sizes the box before it creates
 * content, because text content wraps to the computed width. Button handlers are read from the
 * parameter when a button fires, and captions are translated keys that are applied again when the
 * locale changes.
 */
package com.belvivik.vault.dialog;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.TextHelper;

import java.util.Locale;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Dialog extends VBox implements LocaleChangeListener {
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(Dialog.class);
	// Center: the main content of the dialog
	private BorderPane mainPane;
	private Label title = new Label();
	protected Button okBtn = new Button();
	private Button cancelBtn = new Button();
	// Data objects
	private DialogParameter dp;
	private DialogHelper dh;
	// Dimensions
	public static final double MIN_WIDTH = 430;
	public static final double MIN_HEIGHT = 50;
	private double width;
	private double height;
	// Multi-thread issues
	private boolean layoutCreated = false;
	private Object locker = new Object();
	// Captions
	private String titleCaption;
	private String okCaption;
	private String cancelCaption;

	/**
	 * A null parameter is replaced by a default one. The helper is taken from the parameter if it
	 * has one, otherwise from the application-wide MainUI instance.
	 */
	public Dialog(DialogParameter dp) {
		if (dp == null) {
			this.dp = new DialogParameter();
		} else {
			this.dp = dp;
			this.dh = dp.getHelper();
		}
		if (this.dh == null) {
			this.dh = MainUI.getInstance().getDialogHelper();
		}
		this.title.setId("title");
		this.okBtn.setId("okButton");
		this.cancelBtn.setId("cancelButton");
	}

	protected DialogParameter getDialogParameter() {
		return this.dp;
	}

	public void show() {
		this.dh.show(this);
	}

	public void close() {
		this.dh.hide(this);
	}

	public DialogHelper getDialogHelper() {
		return this.dh;
	}

	public void setDialogHelper(DialogHelper dh) {
		if (dh != null) {
			this.dh = dh;
		}
	}

	/**
	 * The handler is stored in the parameter and looked up only when the button fires, so it may
	 * be set before or after createLayout.
	 */
	public Dialog setOnOk(DialogEventHandler handler) {
		dp.setOkButtonHandler(handler);
		return this;
	}

	public Dialog setOnCancel(DialogEventHandler handler) {
		dp.setCancelButtonHandler(handler);
		return this;
	}

	protected void setOkButtonVisible(boolean visible) {
		this.okBtn.setVisible(visible);
	}

	protected void setCancelButtonVisible(boolean visible) {
		this.cancelBtn.setVisible(visible);
	}

	/**
	 * Non-Node content is treated as a text key, translated and wrapped to width minus 30; for
	 * example, a width of 430 gives a wrapping width of 400. This relies on setSize having already
	 * run. Null content yields a placeholder label.
	 */
	protected Node createContent() {
		Object o = dp.getContent();
		if (o != null) {
			if (o instanceof Node) {
				return (Node)o;
			} else {
				Text text = new Text(TextHelper.get(o.toString()));
				text.setWrappingWidth(width - 30);
				return text;
			}
		}
		return new Label("Alert");
	}

	public double getDialogWidth() {
		return this.width;
	}

	public double getDialogHeight() {
		return this.height;
	}

	/**
	 * Values are truncated to int and then clamped to the minimums. For example, a width of 300.9
	 * becomes 300 and then 430, and a null height becomes negative infinity and then 50.
	 */
	private void setSize() {
		width = (dp.getWidth() == null) ? MIN_WIDTH : dp.getWidth().intValue();
		if (width < MIN_WIDTH) {
			width = MIN_WIDTH;
		}
		height = (dp.getHeight() == null) ? Double.NEGATIVE_INFINITY : dp.getHeight().intValue();
		if (height < MIN_HEIGHT) {
			height = MIN_HEIGHT;
		}
		setMaxSize(width, height);
	}

	/**
	 * Guarded by locker and layoutCreated, so repeated or concurrent calls after the first are
	 * no-ops.
	 */
	public void createLayout() {
		synchronized (locker) {
			if (layoutCreated) {
				return;
			}
			Dialog dialog = this;
			setId("ModalDialog");
			setSpacing(10);
			setSize();
			// Consuming clicks stops them from propagating past the dialog to handlers on its
			// parents.
			setOnMouseClicked(e -> e.consume());
			// Create main content area
			mainPane = new BorderPane();
			VBox.setMargin(mainPane, new Insets(5, 5, 5, 5));
			// Create title panel
			if (!StringUtil.isNullOrEmpty(dp.getHeader())) {
				this.titleCaption = dp.getHeader();
			} else {
				this.titleCaption = "Alert";
			}
			title.setMaxWidth(Double.MAX_VALUE);
			title.setAlignment(Pos.CENTER);
			getChildren().add(title);
			// Create content panel
			Node node = createContent();
			if (node !=  null) {
				mainPane.setCenter(node);
				BorderPane.setMargin(node, new Insets(5, 5, 5, 5));
			}
			// Create cancel button
			this.cancelCaption = dp.getCancelButtonCaption();
			if (StringUtil.isNullOrEmpty(this.cancelCaption)) {
				this.cancelCaption = "cancel";
			}
			// Cancel runs its handler first and then hides the dialog.
			cancelBtn.setOnAction((e) -> {
				if (dp.getCancelButtonHandler() != null) {
					DialogEvent de = new DialogEvent(DialogEvent.CANCEL);
					dp.getCancelButtonHandler().handle(de);
				}
				if (dh != null) {
					dh.hide(dialog);
				}
			});
			cancelBtn.setMinWidth(74);
			cancelBtn.setPrefWidth(74);
			HBox.setMargin(cancelBtn, new Insets(0, 5, 0, 0));
			// Create ok button
			this.okCaption = dp.getOkButtonCaption();
			if (StringUtil.isNullOrEmpty(this.okCaption)) {
				this.okCaption = "ok";
			}
			try {
				// OK does the reverse of cancel: it hides the dialog first and then runs its
				// handler.
				okBtn.setOnAction((e) -> {
					if (dh != null) {
						dh.hide(dialog);
					}
					if (dp.getOkButtonHandler() != null) {
						DialogEvent de = new DialogEvent(DialogEvent.OK);
						dp.getOkButtonHandler().handle(de);
					}
				});
			} catch (Exception e) {
				logger.error("Exception while handing ok:{}", e);
			}
			okBtn.setMinWidth(74);
			okBtn.setPrefWidth(74);
			// Being the default button lets Enter trigger OK.
			okBtn.defaultButtonProperty().setValue(true);
			HBox.setMargin(okBtn, new Insets(0, 5, 0, 0));
			// Create button panel
			HBox hBox = new HBox(0);
			hBox.setAlignment(Pos.CENTER_RIGHT);
			hBox.getChildren().addAll(this.cancelBtn, this.okBtn);
			VBox.setMargin(hBox, new Insets(5, 5, 5, 5));
			// Handle ESC key
			setOnKeyPressed((KeyEvent e) -> {
                if (e.getCode() == KeyCode.ESCAPE) {
    				e.consume();
    				this.cancelBtn.fire();
                }
			});
			// Set text
			setText();
			// Add to Dialog
			getChildren().addAll(this.mainPane, hBox);
			logger.trace("Dialog created.");
			layoutCreated = true;
		}
	}

	/**
	 * Each caption is a key resolved through TextHelper. localeChanged calls this again so that a
	 * locale switch retranslates the labels.
	 */
	protected void setText() {
		this.title.setText(TextHelper.get(this.titleCaption));
		this.okBtn.setText(TextHelper.get(this.okCaption));
		this.cancelBtn.setText(TextHelper.get(this.cancelCaption));
	}

	public Dialog setFocus() {
		setFocused(true);
		return this;
	}

	@Override
	public void localeChanged(Locale newLocale, Locale oldLocale) {
		setText();
	}

	public void setOkButonEnabled(boolean enabled) {
		this.okBtn.setDisable(!enabled);
	}

	public void setCancelButonEnabled(boolean enabled) {
		this.cancelBtn.setDisable(!enabled);
	}
}
