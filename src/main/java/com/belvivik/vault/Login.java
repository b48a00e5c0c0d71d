/*
 * Builds the undecorated login window and runs each way of signing in: password fields, a customer
 * security gateway with a one-time passcode, or an OAuth provider token. buildLoginScene must run
 * first, because it creates every control the other methods touch, and it ends by filling the
 * fields from a remembered profile. Each path builds its own request and hands it to
 * dispatchLogin. dispatchLogin disables the form, installs askMfaCode as the MFA code source and
 * runs the request as a ProxyTask. On completion, loginCompleted uses the returned status to pick
 * the next window or show an error message.
 */
package com.belvivik.vault;

import com.belvivik.cmpcommon.enumeration.CmpAuthMethod;
import com.belvivik.cmpproxy.ws.proxy.parameter.CmpLoginRequest;
import com.belvivik.common.config.Config;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.proxy.entity.UserProfile;
import com.belvivik.coreproxy.ws.proxy.parameter.LoginRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.StatusMessageHelper;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.WindowButtons;
import com.belvivik.vault.dialog.DialogHelper;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.dialog.PromptOAuthSelect;
import com.belvivik.vault.dialog.PromptOtpEntry;
import com.belvivik.vault.dialog.PromptSecurityGateway;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vault.util.UrlHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;


import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Login user interface.
 */
public class Login implements DialogSource {
	private static final Logger logger = LogManager.getLogger(Login.class);

	/**
	 * These are pixel sizes for the fields and the login button. They are public and not final, so
	 * a value changed before buildLoginScene runs is picked up by the layout.
	 */
	public static int DEFAULT_LOGINFIELD_WIDTH = 380;
	public static int DEFAULT_LOGINFIELD_HEIGHT = 30;
	public static int DEFAULT_BUTTON_HEIGHT = 40;

	/**
	 * These controls stay null until buildLoginScene creates them.
	 */
	TextField username;
	PasswordField password;
	CheckBox rememberPassword;
	CheckBox autoLogin;
	Button loginButton;
	Text errorMsgTarget;
	private ProgressIndicator loginProgressInd;
	private final DialogHelper dialogHelper = new DialogHelper();
	/**
	 * This is the scene-relative point where a drag began. Keeping it lets the window follow the
	 * pointer without jumping its top-left corner under it.
	 */
	private double mouseDragOffsetX = 0;
	private double mouseDragOffsetY = 0;
	/**
	 * Until buildLoginScene replaces it with the close button of the window buttons, getCloseBtn
	 * returns this placeholder, which sits in no scene.
	 */
	private Button closeBtn = new Button();

	public Button getCloseBtn() {
		return closeBtn;
	}

	@Override
	public DialogHelper getDialogHelper() {
		return dialogHelper;
	}

	public Scene buildLoginScene(Stage stage) {
		StackPane loginRoot = new StackPane();
		loginRoot.setId("loginPane");
		AnchorPane pane = new AnchorPane();
		// Example: a press at scene point (100, 20) followed by a drag to screen point (600, 300)
		// moves the stage to (500, 280).
		pane.setOnMousePressed(event -> {
			mouseDragOffsetX = event.getSceneX();
			mouseDragOffsetY = event.getSceneY();
		});
		pane.setOnMouseDragged(event -> {
			stage.setX(event.getScreenX() - mouseDragOffsetX);
			stage.setY(event.getScreenY() - mouseDragOffsetY);
		});
		// The dialog content is stacked above the form, so prompts opened through dialogHelper
		// cover it.
		loginRoot.getChildren().addAll(pane, dialogHelper.getContent());

		// The anchors below are absolute positions inside this fixed 849 by 443 scene, and the
		// transparent fill lets the stylesheet shape the window.
		Scene scene = new Scene(loginRoot, 849, 443);
		scene.setFill(Color.TRANSPARENT);
		ResourceHelper.setStylesheets(scene, "Login.css");

		// window buttons: min and close (closing the login window quits)
		WindowButtons windowButtons = new WindowButtons(stage);
		// The maximize button is found by its id and removed, leaving only minimize and close.
		Node maxBtn = windowButtons.lookup("#window-max");
		windowButtons.getChildren().remove(maxBtn);
		windowButtons.setOnClose(event -> Vault.getInstance().closeApplication());
		closeBtn = windowButtons.getCloseBtn();
		pane.getChildren().add(windowButtons);
		AnchorPane.setTopAnchor(windowButtons, 64.0);
		AnchorPane.setRightAnchor(windowButtons, 63.0);

		ImageView logo = ResourceHelper.getImageView("login-logo.png");
		pane.getChildren().add(logo);
		AnchorPane.setTopAnchor(logo, 128.0);
		AnchorPane.setLeftAnchor(logo, 570.0);

		username = new TextField();
		username.setPromptText(TextHelper.get("email"));
		password = new PasswordField();
		password.setPromptText(TextHelper.get("password"));
		// Each field sits 40 pixels below the previous one, so username is anchored at 120 and
		// password at 160.
		double top = 120.0;
		for (TextField field : new TextField[] { username, password }) {
			field.setPrefSize(DEFAULT_LOGINFIELD_WIDTH, DEFAULT_LOGINFIELD_HEIGHT);
			field.setMaxSize(DEFAULT_LOGINFIELD_WIDTH, DEFAULT_LOGINFIELD_HEIGHT);
			pane.getChildren().add(field);
			AnchorPane.setTopAnchor(field, top);
			AnchorPane.setLeftAnchor(field, 132.0);
			top += 40.0;
		}
		// Enter moves from username to password. Enter in password fires the login button, which
		// reads both fields at that moment.
		username.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				password.requestFocus();
			}
		});
		password.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				loginButton.fire();
			}
		});

		rememberPassword = new CheckBox(TextHelper.get("rememberPassword"));
		autoLogin = new CheckBox(TextHelper.get("autoLogin"));
		// Checking auto-login also checks remember password, since auto-login needs the stored
		// password. Unchecking auto-login leaves remember password as it is.
		autoLogin.setOnAction(event -> {
			if (autoLogin.isSelected()) {
				rememberPassword.setSelected(true);
			}
		});
		HBox checkBoxes = new HBox(20, rememberPassword, autoLogin);
		pane.getChildren().add(checkBoxes);
		AnchorPane.setTopAnchor(checkBoxes, 204.0);
		AnchorPane.setLeftAnchor(checkBoxes, 132.0);

		loginButton = new Button(TextHelper.get("login"));
		loginButton.setId("blueButton");
		loginButton.setPrefSize(DEFAULT_LOGINFIELD_WIDTH, DEFAULT_BUTTON_HEIGHT);
		// The field text is read when the button fires, not when the handler is built.
		loginButton.setOnAction(event -> login(username.getText(), password.getText()));
		pane.getChildren().add(loginButton);
		AnchorPane.setTopAnchor(loginButton, 236.0);
		AnchorPane.setLeftAnchor(loginButton, 132.0);

		errorMsgTarget = new Text("");
		errorMsgTarget.setStyle("-fx-font-size: 12px;");
		errorMsgTarget.setId("errorMsgTarget");
		pane.getChildren().add(errorMsgTarget);
		AnchorPane.setTopAnchor(errorMsgTarget, 290.0);
		AnchorPane.setLeftAnchor(errorMsgTarget, 134.0);

		HBox links = new HBox(6,
				link("signUp", () -> Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.SIGN_UP)),
				link("forgotPassword", UrlHelper::launchResetPassword),
				link("recoverCertificate", this::openRecoverCertificate),
				link("securityGatewayBtn", this::loginSecurityGateway),
				link("oauthLogin", this::loginOAuth));
		pane.getChildren().add(links);
		AnchorPane.setTopAnchor(links, 320.0);
		AnchorPane.setLeftAnchor(links, 128.0);

		loginProgressInd = new ProgressIndicator();
		loginProgressInd.setMaxSize(50, 50);
		loginProgressInd.setVisible(false);
		pane.getChildren().add(loginProgressInd);
		AnchorPane.setTopAnchor(loginProgressInd, 196.5);
		AnchorPane.setRightAnchor(loginProgressInd, 399.5);

		// The filter sits on the stage, so these shortcuts are caught before any control sees
		// them. Because && binds tighter than ||, each pair is one shortcut: Alt+F4, Meta+Q or
		// Ctrl+W. Consuming the event stops the default handling so that closeApplication runs
		// instead.
		stage.addEventFilter(KeyEvent.KEY_PRESSED, ke -> {
			if (ke.getCode() == KeyCode.F4 && ke.isAltDown() || ke.getCode() == KeyCode.Q && ke.isMetaDown()
					|| ke.getCode() == KeyCode.W && ke.isControlDown()) {
				ke.consume();
				Vault.getInstance().closeApplication();
			}
		});

		// This must come after the controls exist, because it writes into them.
		loadUserProfiles();
		return scene;
	}

	/**
	 * Builds a hyperlink whose label is the localized text for key and which runs the given action
	 * when clicked.
	 */
	private Hyperlink link(String key, Runnable action) {
		Hyperlink link = new Hyperlink(TextHelper.get(key));
		link.setOnAction(event -> action.run());
		return link;
	}

	/**
	 * Shows the login page and logs in with the saved auto-login profile or OAuth token.
	 */
	public void doAutoLogin(String loginType) {
		// The login page is shown first. LOGIN_BELVIVIK with a saved auto-login profile fills the
		// fields and logs in. LOGIN_BELVIVIK without such a profile, or LOGIN_CMP, only leaves the
		// page open. Any other value is taken as an OAuth provider name.
		Vault.getInstance().startLoginPage();
		UserProfile profile = ListUtil.firstOf(SettingsManager.getInstance().getAutoLoginUserProfile());
		if (SettingsManager.LOGIN_BELVIVIK.equals(loginType) && profile != null) {
			setFieldsAndLogin(profile.getUsername(), profile.getPassword());
		} else if (!SettingsManager.LOGIN_BELVIVIK.equals(loginType) && !SettingsManager.LOGIN_CMP.equals(loginType)) {
			loginOAuth(loginType);
		}
	}

	/**
	 * This logs in with the arguments passed, which match the fields just set.
	 */
	public void setFieldsAndLogin(String user, String pwd) {
		username.setText(user);
		password.setText(pwd);
		login(user, pwd);
	}

	public void setErrorMsgTarget(String key) {
		errorMsgTarget.setText(TextHelper.get(key));
	}

	public void clearLoginInputs() {
		username.clear();
		password.clear();
		rememberPassword.setSelected(false);
		autoLogin.setSelected(false);
		errorMsgTarget.setText("");
	}

	/**
	 * Fills the fields from the remembered user profile.
	 */
	public void loadUserProfiles() {
		// Only the first remembered profile is used. Its automatic flag counts as on when it is
		// greater than 0. With no profile, the fields are left untouched.
		UserProfile profile = ListUtil.firstOf(SettingsManager.getInstance().getRememberedUserProfiles());
		if (profile != null) {
			username.setText(profile.getUsername());
			password.setText(profile.getPassword());
			rememberPassword.setSelected(true);
			autoLogin.setSelected(profile.getAutomatic() > 0);
		}
	}

	public void login(String user, String pwd) {
		// Both checks run before any request is built. The user name is checked first, so if both
		// fields are empty the user name message is shown.
		if (StringUtil.isNullOrEmpty(user)) {
			setErrorMsgTarget("msgEmptyUsername");
			return;
		}
		if (StringUtil.isNullOrEmpty(pwd)) {
			setErrorMsgTarget("msgEmptyPassword");
			return;
		}
		LoginRequest request = new LoginRequest();
		request.setUsername(user);
		request.setPassword(pwd);
		dispatchLogin(request, SettingsManager.LOGIN_BELVIVIK);
	}

	private void dispatchLogin(ServiceProxyRequest request, String loginType) {
		// The controls are disabled until onCompleted, so the form cannot start a second login
		// while one is running.
		toggleLoginControls(false);
		// The code source is set on the shared proxy manager on every dispatch, so an MFA step in
		// any login path prompts through this window.
		TaskManager.getInstance().getProxyManager().setMfaCodeSource(this::askMfaCode);
		TaskManager.getInstance().dispatch(new ProxyTask(request) {
			@Override
			public void onCompleted(ServiceProxyResult result) {
				// A null result is given status 100007 and then handled like any other code.
				int status = result == null ? 100007 : result.getStatus().intValue();
				logger.debug("Login completed with status {}", StatusCode.toString(status));
				// The controls are re-enabled before loginCompleted, so an error message appears
				// with the form usable again.
				toggleLoginControls(true);
				loginCompleted(status, request, loginType);
			}
		});
	}

	private void loginCompleted(int status, ServiceProxyRequest request, String loginType) {
		// Status 0 is success. The login type is saved so that doAutoLogin can replay it. A
		// profile is saved only for LOGIN_BELVIVIK, the type login() uses with its LoginRequest,
		// which the cast relies on.
		switch (status) {
			case 0:
				errorMsgTarget.setText("");
				SettingsManager.getInstance().saveLoginType(loginType);
				if (SettingsManager.LOGIN_BELVIVIK.equals(loginType)) {
					saveUserProfile((LoginRequest) request);
				}
				Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.MAIN);
				break;
			case StatusCode.CLIENT_RESET_PASS:
				Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.CHANGE_PASS);
				break;
			case StatusCode.EMAIL_NOT_VERIFIED:
				Vault.getInstance().switchWindow(Vault.WindowType.LOGIN, Vault.WindowType.VERIFY_SIGN_UP);
				break;
			// The error is shown and the certificate recovery window is also opened.
			case StatusCode.CLIENT_CERTIFICATE_NOT_FOUND:
				errorMsgTarget.setText(StatusMessageHelper.getMessage(status, "loginFailed"));
				openRecoverCertificate();
				break;
			default:
				errorMsgTarget.setText(StatusMessageHelper.getMessage(status, "loginFailed"));
				break;
		}
	}

	private void saveUserProfile(LoginRequest request) {
		// The password is kept if either box is checked. For example, auto-login alone gives
		// remember 1 and automatic 1, while neither box stores an empty password with both flags
		// 0. A save failure is only logged, and the caller still switches to the main window.
		boolean remember = rememberPassword.isSelected() || autoLogin.isSelected();
		UserProfile profile = new UserProfile();
		profile.setUsername(request.getUsername());
		profile.setDisplayName(request.getUsername());
		profile.setPassword(remember ? request.getPassword() : "");
		profile.setRememberPassword(remember ? 1 : 0);
		profile.setAutomatic(autoLogin.isSelected() ? 1 : 0);
		profile.setUserType(SettingsManager.LOGIN_BELVIVIK);
		if (!SettingsManager.getInstance().saveUserProfile(profile)) {
			logger.warn("Failed to save user profile for {}", request.getUsername());
		}
	}

	/**
	 * Code source for the second stage of an MFA login: asks the user on the FX thread while the login waits.
	 * The login proxy asks again after a wrong code; cancel (0) ends the login.
	 */
	private Long askMfaCode(String mfaType) {
		// The calling thread blocks in get until the user presses OK or Cancel, or five minutes
		// pass. The prompt itself is built on the FX thread. A timeout, an interruption or any
		// other failure returns 0, the same as cancel.
		CompletableFuture<Long> code = new CompletableFuture<>();
		Platform.runLater(() -> {
			PromptOtpEntry prompt = new PromptOtpEntry(this, "otpPromptTitle", null);
			prompt.setOnOk(event -> code.complete(parseOtp(prompt.getOtp())));
			prompt.setOnCancel(event -> code.complete(0L));
			prompt.show();
		});
		try {
			return code.get(5, TimeUnit.MINUTES);
		} catch (Exception e) {
			logger.warn("No MFA code entered.", e);
			return 0L;
		}
	}

	/**
	 * Example: "123456" gives 123456. Input that Long.parseLong rejects, such as "12a" or null,
	 * gives 0, the same value cancel sends.
	 */
	private long parseOtp(String otp) {
		try {
			return Long.parseLong(otp);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Login through a customer security gateway: gateway code, system id, then the one-time passcode.
	 */
	private void loginSecurityGateway() {
		// A parsable developer host replaces the proxy manager's API for every later request, not
		// only this login. If the host cannot be parsed, the current API is kept.
		PromptSecurityGateway prompt = new PromptSecurityGateway(this, "securityGatewayBtn", null);
		prompt.setOnOk(event -> {
			ServiceApi api = ServiceApi.fromString(prompt.getDevHost());
			if (api != null) {
				TaskManager.getInstance().getProxyManager().setApi(api);
			}
			// The passcode prompt opens only after the gateway prompt is confirmed. The request is
			// built when the passcode is confirmed, reading the username and password fields at
			// that moment.
			PromptOtpEntry otpPrompt = new PromptOtpEntry(this, "otpPromptTitle", null);
			otpPrompt.setOnOk(otpEvent -> {
				CmpLoginRequest request = new CmpLoginRequest();
				request.setGateway(prompt.getGatewayCode());
				request.setSystemId(prompt.getSystemId());
				request.setUserId(username.getText());
				request.setPassword(password.getText());
				request.setMethod(CmpAuthMethod.OTP);
				request.setOneTimePasscode(parseOtp(otpPrompt.getOtp()));
				dispatchLogin(request, SettingsManager.LOGIN_CMP);
			});
			otpPrompt.show();
		});
		prompt.show();
	}

	/**
	 * The chosen provider goes to the overload, which ignores a null or empty choice.
	 */
	private void loginOAuth() {
		PromptOAuthSelect prompt = new PromptOAuthSelect(this, "prompt", null);
		prompt.setOnOk(event -> loginOAuth(prompt.getProvider()));
		prompt.show();
	}

	/**
	 * OAuth login with the token saved for the provider; without a valid one, the provider's sign-in page first.
	 */
	private void loginOAuth(String provider) {
		if (StringUtil.isNullOrEmpty(provider)) {
			return;
		}
		// A token is looked up only when a user name is saved for the provider. Because ||
		// short-circuits, the expiry, in epoch milliseconds, is read only when a token exists. A
		// missing or past expiry sends the user to the provider's sign-in page.
		String user = SettingsManager.getInstance().getOAuthUsername(provider);
		String token = StringUtil.isNullOrEmpty(user) ? null : SettingsManager.getInstance().getOAuthToken(user, provider);
		if (StringUtil.isNullOrEmpty(token) || SettingsManager.getInstance().getOAuthTokenExpiryDate(user, provider) < System.currentTimeMillis()) {
			signInOAuth(provider);
			return;
		}
		// The provider name is passed as the login type, so a successful login saves it and
		// doAutoLogin later replays it through loginOAuth.
		LoginRequest request = new LoginRequest();
		request.setLoginMode("login_mode_oauth");
		request.setProvider(provider);
		request.setUsername(user);
		request.setOAuthToken(token);
		request.setClientId(Config.getInstance().getString("global", "oauth.client.id"));
		request.setClientKey(Config.getInstance().getString("global", "oauth.client.key"));
		dispatchLogin(request, provider);
	}

	/**
	 * The provider's sign-in page (started by the service at oauth/<provider>) in a web view; it ends at an address
	 * whose fragment holds the token, its lifetime in seconds and the account, which are saved before the login.
	 */
	private void signInOAuth(String provider) {
		// The sign-in address takes the protocol, host and port of the current API, uses the
		// service path oauth/<provider>, and adds the configured client id as a query parameter.
		ServiceApi api = TaskManager.getInstance().getProxyManager().getApi();
		WebView view = new WebView();
		Stage signInStage = new Stage(StageStyle.UTILITY);
		view.getEngine().locationProperty().addListener((observable, oldLocation, location) -> {
			// Every location change fires this listener. All are ignored until one contains
			// "#access_token=".
			int at = location == null ? -1 : location.indexOf("#access_token=");
			if (at < 0) {
				return;
			}
			Map<String, String> reply = new HashMap<>();
			// Parsing starts just after "#". Example:
			// "#access_token=abc&expires_in=3600&username=a%2Bb" gives access_token abc,
			// expires_in 3600 and username "a+b" after URL decoding. A pair without "=" maps to an
			// empty value.
			for (String pair : location.substring(at + 1).split("&")) {
				String[] kv = pair.split("=", 2);
				reply.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			signInStage.close();
			String user = reply.get("username");
			SettingsManager.getInstance().saveOAuthUsername(user, provider);
			SettingsManager.getInstance().saveOAuthToken(reply.get("access_token"), user, provider);
			// The lifetime is in seconds, so an expires_in of 3600 makes the expiry the current
			// time plus 3,600,000 ms.
			SettingsManager.getInstance().saveOAuthTokenExpiryDate(System.currentTimeMillis() + Long.parseLong(reply.get("expires_in")) * 1000L, user, provider);
			// The sign-in window is already closed. This second call finds the fresh token
			// unexpired and dispatches the login.
			loginOAuth(provider);
		});
		view.getEngine().load(new ServiceApi(api.getProtocol(), api.getHost(), api.getPort(), "oauth/" + provider).getServiceUrl(null)
				+ "?client_id=" + Config.getInstance().getString("global", "oauth.client.id"));
		signInStage.setScene(new Scene(view, 480, 400));
		signInStage.setTitle(TextHelper.get("oauthLogin"));
		signInStage.show();
	}

	private void openRecoverCertificate() {
		// The recovery window is initialized first so that getWindow can find it. If getWindow
		// still returns null, nothing is shown.
		Vault.getInstance().initRecoverCertificate();
		Stage stage = Vault.getInstance().getWindow(Vault.WindowType.RECOVER_CERT);
		if (stage != null) {
			stage.show();
		}
	}

	/**
	 * Disabling shows the spinner and locks the two fields and the login button. The checkboxes
	 * and links stay active.
	 */
	private void toggleLoginControls(boolean enabled) {
		loginProgressInd.setVisible(!enabled);
		username.setDisable(!enabled);
		password.setDisable(!enabled);
		loginButton.setDisable(!enabled);
	}
}
