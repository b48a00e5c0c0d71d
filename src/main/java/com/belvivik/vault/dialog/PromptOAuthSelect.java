/*
 * Shows a fixed-width dialog in which the user picks one of four OAuth providers from a column of
 * equally sized buttons. createContent builds a VBox with an optional localized message, a spacer
 * label and the four buttons. Each button's handler passes its provider string to
 * doOAuthProviderSelected, which saves the choice through SettingsManager, stores it in the
 * provider field and fires the inherited OK button. Callers read getProvider afterwards; it stays
 * null unless a button was pressed.
 */
package com.belvivik.vault.dialog;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

public class PromptOAuthSelect extends Dialog {
	private static final long	serialVersionUID	= 1L;

	private String promptMessage;

	private Button googleLoginButton = new Button();
	private Button facebookLoginButton = new Button();
	private Button dropboxLoginButton = new Button();
	private Button boxLoginButton = new Button();

	private String provider;

	/**
	 * These sizes are mutable statics shared by every instance, so a change affects all buttons
	 * created afterwards.
	 */
	public static int DEFAULT_BUTTON_HEIGHT = 33;
	public static int DEFAULT_BUTTON_WIDTH = 280;
	
	public PromptOAuthSelect(String name, String message) {
		this(null, name, message);
	}
	
	public PromptOAuthSelect(String message) {
		this(null, "prompt", message);
	}
	
	public PromptOAuthSelect(DialogSource source, String message) {
		this(source, "prompt", message);
	}
	
	/**
	 * The other constructors delegate here, defaulting source to null and name to "prompt".
	 */
	public PromptOAuthSelect(DialogSource source, String name, String message) {
		super(new DialogParameter(source, name));
		this.promptMessage = message;
	}
	
	@Override
	protected Node createContent() {
		// Min, pref and max width are set to the same value so the dialog cannot be resized
		// horizontally.
		this.setMinWidth(310.0);
		this.setPrefWidth(310.0);
		this.setMaxWidth(310.0);
		
		VBox contentBox = new VBox();
		
		// The message is a text key looked up through TextHelper; a null or empty key skips the
		// text node entirely.
		if (StringUtil.isNullOrEmpty(promptMessage) == false) {
			Text txt = new Text(TextHelper.get(promptMessage));
			// Wrapping 30 pixels inside the dialog width keeps long messages from running past the
			// edge.
			txt.setWrappingWidth(this.getDialogWidth() - 30.0);
			contentBox.getChildren().add(txt);
		}
		
		// This empty label is always added as a spacer between the message and the buttons.
		Label l = new Label("");
		contentBox.getChildren().add(l);
		
		// All four buttons share the same id, so one style rule covers them all.
		googleLoginButton.setId("blueButton");
		googleLoginButton.setText(TextHelper.get("googleLogin"));
		googleLoginButton.setMinWidth(DEFAULT_BUTTON_WIDTH);
		googleLoginButton.setMaxWidth(DEFAULT_BUTTON_WIDTH);
		googleLoginButton.setPrefWidth(DEFAULT_BUTTON_WIDTH);
		googleLoginButton.setMinHeight(DEFAULT_BUTTON_HEIGHT);
		googleLoginButton.setMaxHeight(DEFAULT_BUTTON_HEIGHT);
		googleLoginButton.setPrefHeight(DEFAULT_BUTTON_HEIGHT);
		
		googleLoginButton.setOnAction(event -> {
			doOAuthProviderSelected("google");
		});
		// This replaces the max height set above, so only the min and pref heights stay at
		// DEFAULT_BUTTON_HEIGHT.
		googleLoginButton.setMaxHeight(Double.MAX_VALUE);
		contentBox.getChildren().add(googleLoginButton);	
		
		facebookLoginButton.setId("blueButton");
		facebookLoginButton.setText(TextHelper.get("facebookLogin"));
		facebookLoginButton.setMinWidth( DEFAULT_BUTTON_WIDTH);
		facebookLoginButton.setMaxWidth( DEFAULT_BUTTON_WIDTH);
		facebookLoginButton.setPrefWidth( DEFAULT_BUTTON_WIDTH);
		facebookLoginButton.setMinHeight( DEFAULT_BUTTON_HEIGHT);
		facebookLoginButton.setMaxHeight( DEFAULT_BUTTON_HEIGHT);
		facebookLoginButton.setPrefHeight( DEFAULT_BUTTON_HEIGHT);
		
		facebookLoginButton.setOnAction(event -> {
			doOAuthProviderSelected("facebook");
		});
		facebookLoginButton.setMaxHeight(Double.MAX_VALUE);
		contentBox.getChildren().add(facebookLoginButton);
		
		dropboxLoginButton.setId("blueButton");
		dropboxLoginButton.setText(TextHelper.get("dropboxLogin"));
		dropboxLoginButton.setMinWidth( DEFAULT_BUTTON_WIDTH);
		dropboxLoginButton.setMaxWidth( DEFAULT_BUTTON_WIDTH);
		dropboxLoginButton.setPrefWidth( DEFAULT_BUTTON_WIDTH);
		dropboxLoginButton.setMinHeight( DEFAULT_BUTTON_HEIGHT);
		dropboxLoginButton.setMaxHeight( DEFAULT_BUTTON_HEIGHT);
		dropboxLoginButton.setPrefHeight( DEFAULT_BUTTON_HEIGHT);

		dropboxLoginButton.setOnAction(event -> {
			doOAuthProviderSelected("dropbox");
		});
		dropboxLoginButton.setMaxHeight(Double.MAX_VALUE);
		contentBox.getChildren().add(dropboxLoginButton);
		
		boxLoginButton.setId("blueButton");
		boxLoginButton.setText(TextHelper.get("boxLogin"));
		boxLoginButton.setMinWidth( DEFAULT_BUTTON_WIDTH);
		boxLoginButton.setMaxWidth( DEFAULT_BUTTON_WIDTH);
		boxLoginButton.setPrefWidth( DEFAULT_BUTTON_WIDTH);
		boxLoginButton.setMinHeight( DEFAULT_BUTTON_HEIGHT);
		boxLoginButton.setMaxHeight( DEFAULT_BUTTON_HEIGHT);
		boxLoginButton.setPrefHeight( DEFAULT_BUTTON_HEIGHT);

		boxLoginButton.setOnAction(event -> {
			doOAuthProviderSelected("box");
		});
		boxLoginButton.setMaxHeight(Double.MAX_VALUE);
		contentBox.getChildren().add(boxLoginButton);
		
		return contentBox;
	}

	/**
	 * The provider is saved and assigned before the OK button fires, so anything reacting to OK
	 * can already read it through getProvider.
	 */
	private void doOAuthProviderSelected(String provider) {
		SettingsManager.getInstance().saveOAuthProvider(provider);
		this.provider = provider;
		// confirm the dialog with the chosen provider
		this.okBtn.fire();
	}

	/**
	 * Returns one of "google", "facebook", "dropbox" or "box", or null if no provider button was
	 * pressed.
	 */
	public String getProvider() {
		return this.provider;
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
}
