/*
 * Collects three values for a security gateway: a gateway code, a system id and an API host. The
 * constructors store an optional message and pass a source and a name to the Dialog base.
 * createContent adds the message, an empty label, the code and system id fields, a button that
 * opens BELVIVIK_SECURITY_GATEWAY and then the host field, in that order, to the dialog's own
 * children. The getters read the trimmed fields afterwards, and only the system id falls back to
 * "default" when left empty.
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

public class PromptSecurityGateway extends Dialog {

	private static final long	serialVersionUID	= 1L;
	public static final String BELVIVIK_SECURITY_GATEWAY = "https://site.vendor.example/vault.html";

	/**
	 * All three fields exist from construction, so each getter can be called whether or not
	 * createContent has run.
	 */
	private TextField gatewayCodeField = new TextField();
	private TextField systemIdField = new TextField();
	private TextField devHost = new TextField();
	
	private String promptMessage;

	public PromptSecurityGateway(String name, String message) {
		this(null, name, message);
	}

	public PromptSecurityGateway(String message) {
		this(null, "prompt", message);
	}

	public PromptSecurityGateway(DialogSource source, String message) {
		this(source, "prompt", message);
	}

	/**
	 * Every other constructor ends here, passing a null source and/or the name "prompt" when those
	 * are left out.
	 */
	public PromptSecurityGateway(DialogSource source, String name, String message) {
		super(new DialogParameter(source, name));
		this.promptMessage = message;
	}

	@Override
	protected Node createContent() {

		VBox contentBox = new VBox();

		// A null or empty message adds no text node. Otherwise the message is a TextHelper key,
		// wrapped 30 units narrower than the dialog width.
		if (StringUtil.isNullOrEmpty(promptMessage) == false) {
			Text txt = new Text(TextHelper.get(promptMessage));
			txt.setWrappingWidth(this.getDialogWidth() - 30.0);
			this.getChildren().add(txt);
		}

		Label l = new Label("");
		this.getChildren().add(l);

		gatewayCodeField.setMinHeight(24);
		gatewayCodeField.setPromptText(TextHelper.get("gatewayCodePrompt"));
		this.getChildren().add(gatewayCodeField);

		systemIdField.setMinHeight(24);
		systemIdField.setPromptText(TextHelper.get("systemIdPrompt"));
		this.getChildren().add(systemIdField);

		Button btnGetEncrypt = new Button(TextHelper.get("securityGatewayBtn"));
		btnGetEncrypt.setOnAction(event -> { 
			UrlHelper.launch(BELVIVIK_SECURITY_GATEWAY);
		});	
		this.getChildren().add(btnGetEncrypt);

		// The host field comes after the button, so the button sits between the two gateway fields
		// and this one.
		devHost.setMinHeight(24);
		devHost.setPromptText(TextHelper.get("Enter API host address"));
		this.getChildren().add(devHost);
		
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

	public String getGatewayCode() {
		return TextUtil.trim(gatewayCodeField);
	}

	/**
	 * If the trimmed text is null or empty, for example when the field was left untouched, callers
	 * get "default" instead of an empty id.
	 */
	public String getSystemId() {
		String val = TextUtil.trim(this.systemIdField);
		if (StringUtil.isNullOrEmpty(val) == false) {
			return val;
		}
		// no system id entered
		return "default";
	}
	
	/**
	 * Unlike getSystemId, there is no fallback here: an empty field gives back whatever
	 * TextUtil.trim returns for it.
	 */
	public String getDevHost() {
		return TextUtil.trim(devHost);
	}
}
