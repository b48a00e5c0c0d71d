/*
 * Asks the user for a one-time code. The constructors store an optional message and pass a source
 * and a name to the Dialog base. createContent then adds the message text, an empty label, the
 * code field and a help button to the dialog's own children, in that order. Afterwards getOtp
 * reads the trimmed field.
 */
package com.belvivik.vault.dialog;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.TextUtil;
import com.belvivik.vault.util.UrlHelper;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class PromptOtpEntry extends Dialog {

	private static final long	serialVersionUID	= 1L;
	public static final String BELVIVIK_HELP_TOKEN = "https://site.vendor.example/vault.html";

	/**
	 * The field is created with the instance, so getOtp can read it even before createContent has
	 * added it to the dialog.
	 */
	private TextField otpField = new TextField();
	private String promptMessage;

	public PromptOtpEntry(String name, String message) {
		this(null, name, message);
	}

	public PromptOtpEntry(String message) {
		this(null, "prompt", message);
	}

	public PromptOtpEntry(DialogSource source, String message) {
		this(source, "prompt", message);
	}

	/**
	 * Every other constructor ends here, passing a null source and/or the name "prompt" when those
	 * are left out.
	 */
	public PromptOtpEntry(DialogSource source, String name, String message) {
		super(new DialogParameter(source, name));
		this.promptMessage = message;
	}

	@Override
	protected Node createContent() {

		VBox contentBox = new VBox();

		// A null or empty message skips the text node. Otherwise the message is used as a
		// TextHelper key and wrapped 30 units narrower than the dialog, so a 400-wide dialog wraps
		// at 370.
		if (StringUtil.isNullOrEmpty(promptMessage) == false) {
			Text txt = new Text(TextHelper.get(promptMessage));
			txt.setWrappingWidth(this.getDialogWidth() - 30.0);
			this.getChildren().add(txt);
		}

		// An empty label adds a blank row between the message and the code field.
		Label l = new Label("");
		this.getChildren().add(l);

		otpField.setMinHeight(24);
		otpField.setPromptText(TextHelper.get("otpPromptTitle"));
		this.getChildren().add(otpField);

		
		Button btnGetEncrypt = new Button(TextHelper.get("otpInfoLink"));
		// The click only opens the fixed help address through UrlHelper; it does not read or
		// change the entered code.
		btnGetEncrypt.setOnAction(event -> { 
			UrlHelper.launch(BELVIVIK_HELP_TOKEN);
		});	
		this.getChildren().add(btnGetEncrypt);
		
		return contentBox;
	}

	@Override
	public void createLayout() {
		super.createLayout();

	}

	@Override
	public Dialog setFocus() {
		super.setFocus();

		return this;
	}

	public String getOtp() {
		return TextUtil.trim(otpField);
	}
}
