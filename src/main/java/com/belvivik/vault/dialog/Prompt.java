/*
 * A single-line input dialog: an optional localized message sits above either a plain text field
 * or a password field, chosen by the passwordRequired flag. The same flag picks which field gets
 * focus and whose text getPromptResult returns. The flag is therefore set before createContent
 * runs and left alone afterwards, or the result would come from a field that was never shown.
 */
package com.belvivik.vault.dialog;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.i18n.TextHelper;

import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class Prompt extends Dialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Both fields exist from construction, but only one is ever added to the layout.
	 */
	private TextField promptField = new TextField();
	private PasswordField passwordField = new PasswordField();
	private String promptMessage;
	private boolean passwordRequired = false;

	public Prompt(String header, String promptMessage) {
		this(null, header, promptMessage);
	}

	public Prompt(String promptMessage) {
		// Without a header argument, the literal prompt is used as the header.
		this(null, "prompt", promptMessage);
	}

	public Prompt(DialogSource source, String promptMessage) {
		this(source, "prompt", promptMessage);
	}

	public Prompt(DialogSource source, String header, String promptMessage) {
		super(new DialogParameter(source, header));
		this.promptMessage = promptMessage;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	@Override
	protected Node createContent() {
		VBox box = new VBox();
		if (!StringUtil.isNullOrEmpty(promptMessage)) {
			// The message is used as a key for TextHelper, and it wraps 30 units narrower than the
			// dialog width.
			Text text = new Text(TextHelper.get(promptMessage));
			text.setWrappingWidth(getDialogWidth() - 30);
			box.getChildren().add(text);
		}
		Label label = new Label("");
		box.getChildren().add(label);
		if (!passwordRequired) {
			promptField.setMinHeight(24);
			box.getChildren().add(promptField);
		} else {
			passwordField.setMinHeight(24);
			box.getChildren().add(passwordField);
		}
		return box;
	}

	@Override
	public void createLayout() {
		super.createLayout();
	}

	@Override
	public Dialog setFocus() {
		super.setFocus();
		// Runs after the base focus call, so the input field ends up holding focus.
		if (passwordRequired) {
			passwordField.requestFocus();
		} else {
			promptField.requestFocus();
		}
		return this;
	}

	public String getPromptResult() {
		if (passwordRequired) {
			// Returns the raw text of whichever field was shown, possibly empty.
			return passwordField.getText();
		} else {
			return promptField.getText();
		}
	}
}
