/*
 * Builds and drives the sign-up window: buildSignUpScene lays out a form on an AnchorPane inside a
 * transparent-filled scene and wires its keys and buttons, and signUp validates the entered values
 * and hands a registration request to the task manager. Input controls are disabled while a
 * request runs. They are re-enabled by toggleSignUpControls when validation fails or when the task
 * completes. On a successful registration the window switches to login and the login screen logs
 * in with the same credentials; close and cancel only switch back. The widget fields are filled by
 * buildSignUpScene, so it must run before signUp or any handler uses them.
 */
package com.belvivik.vault;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.UserRegistrationInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.RegisterUserResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sign up user interface.
 */
public class SignUp {
	private static final Logger logger = LogManager.getLogger(SignUp.class);

	/**
	 * Root of the scene; it is null until buildSignUpScene runs and is replaced with a new pane on
	 * each call.
	 */
	private StackPane signUpRoot = null;
	private TextField username;
	private PasswordField password;
	private PasswordField confirmPassword;
	private TextField coupon;
	private ImageView logo;
	private Button signUpButton;
	private Button cancelButton;
	private Button agreeToTermsTxt;
	private Button readPrivacyPolicies;
	private Text errorMsgTarget;
	private CheckBox agreeToTerms;
	private CheckBox agreeToEmailNotications;
	private ProgressIndicator signUpProgressInd;
	private static final String termsURL = new String("https://site.vendor.example/terms.html");
	private static final String privacyPolicyURL = new String("https://site.vendor.example/privacy.html");
	public static int DEFAULT_SIGNUPFIELD_WIDTH = 380;
	public static int DEFAULT_SIGNUPFIELD_HEIGHT = 30;
	public static int DEFAULT_OKBTN_WIDTH = 243;
	public static int DEFAULT_CANCELBTN_WIDTH = 120;
	public static int DEFAULT_BUTTON_HEIGHT = 40;
	/**
	 * Scene-relative point where the last mouse press on the pane landed, kept so the drag handler
	 * can move the stage without the window jumping under the cursor.
	 */
	private double mouseDragOffsetX = 0;
	private double mouseDragOffsetY = 0;
	/**
	 * Kept as a field, unlike the minimize button, so other code can reach it through getCloseBtn.
	 */
	final Button closeBtn = new Button();

	/**
	 * Returns the instance held by Vault rather than creating one, so callers share the same form
	 * and its state.
	 */
	public static SignUp getInstance() {
		return Vault.getSignUp();
	}

	/**
	 * Get close button
	 */
	public Button getCloseBtn() {
		return closeBtn;
	}

	/**
	 * Creates the controls, assigns them to the widget fields and places each at a fixed
	 * AnchorPane offset in an 849 by 443 scene; the stage is used only for dragging, minimizing
	 * and the global exit shortcuts.
	 */
	public Scene buildSignUpScene(Stage stage) {
		signUpRoot = new StackPane();
		signUpRoot.setId("signUpPane");
		AnchorPane pane = new AnchorPane();
		signUpProgressInd = new ProgressIndicator();
		signUpProgressInd.setMinSize(50, 50);
		signUpProgressInd.setPrefSize(50, 50);
		signUpProgressInd.setMaxSize(50, 50);

		pane.setOnMousePressed(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				// Scene coordinates are the cursor's position inside the window, which the drag
				// handler keeps constant.
				mouseDragOffsetX = event.getSceneX();
				mouseDragOffsetY = event.getSceneY();
			}
		});

		pane.setOnMouseDragged(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {

				// Subtracting the press offset keeps the grab point under the cursor: with offset
				// (100, 20) and the cursor at screen (600, 300) the stage moves to (500, 280).
				stage.setX(event.getScreenX() - mouseDragOffsetX);
				stage.setY(event.getScreenY() - mouseDragOffsetY);
			}
		});

		signUpRoot.getChildren().add(pane);
		Scene scene = new Scene(signUpRoot, 849, 443);
		// With a transparent fill, any area the pane and stylesheet do not paint shows through
		// instead of a solid background.
		scene.setFill(Color.TRANSPARENT);
		scene.getStylesheets().add(MainUI.class.getResource("Login.css").toExternalForm());

		// buttons - min and close
		closeBtn.setGraphic(
				new ImageView(new Image(MainUI.class.getResourceAsStream("images/close.png"))));

		// Hover swaps between the normal and the -mo image, loading a new Image from the
		// class-path resource on each event.
		closeBtn.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				closeBtn.setGraphic(new ImageView(
						new Image(MainUI.class.getResourceAsStream("images/close-mo.png"))));
			}
		});
		closeBtn.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				closeBtn.setGraphic(new ImageView(
						new Image(MainUI.class.getResourceAsStream("images/close.png"))));
			}
		});
		// Closing this window does not exit the application; it returns to the login window, the
		// same as Cancel.
		closeBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Vault.getInstance().switchWindow(Vault.WindowType.SIGN_UP, Vault.WindowType.LOGIN);
			}
		});

		final Button minBtn = new Button();
		minBtn.setGraphic(
				new ImageView(new Image(MainUI.class.getResourceAsStream("images/min.png"))));
		minBtn.addEventHandler(MouseEvent.MOUSE_ENTERED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				minBtn.setGraphic(new ImageView(
						new Image(MainUI.class.getResourceAsStream("images/min-mo.png"))));
			}
		});
		minBtn.addEventHandler(MouseEvent.MOUSE_EXITED, new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent e) {
				minBtn.setGraphic(new ImageView(
						new Image(MainUI.class.getResourceAsStream("images/min.png"))));
			}
		});
		minBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				stage.setIconified(true);
			}
		});

		pane.getChildren().add(closeBtn);
		AnchorPane.setTopAnchor(closeBtn, 64.0);
		AnchorPane.setRightAnchor(closeBtn, 63.0);

		pane.getChildren().add(minBtn);
		AnchorPane.setTopAnchor(minBtn, 68.0);
		AnchorPane.setRightAnchor(minBtn, 93.0);

		// logo
		logo = ResourceHelper.getImageView("login-logo.png");
		pane.getChildren().add(logo);
		AnchorPane.setTopAnchor(logo, 128.0);
		AnchorPane.setLeftAnchor(logo, 570.0);

		// email
		username = new TextField();
		username.setPromptText(TextHelper.get("email"));
		username.setMinWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		username.setMaxWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		username.setPrefWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		username.setMinHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		username.setMaxHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		username.setPrefHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		pane.getChildren().add(username);
		AnchorPane.setTopAnchor(username, 120.0);
		AnchorPane.setLeftAnchor(username, 132.0);
		username.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// TAB is handled here and consumed so JavaFX's own focus traversal does not also
				// move focus and skip a field; ENTER advances the same way.
				if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.TAB) {
					password.requestFocus();
					event.consume();
				}
			}
		});

		// password
		password = new PasswordField();
		password.setMinWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		password.setMaxWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		password.setPrefWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		password.setMinHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		password.setMaxHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		password.setPrefHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		password.setPromptText(TextHelper.get("password"));
		pane.getChildren().add(password);
		AnchorPane.setTopAnchor(password, 160.0);
		AnchorPane.setLeftAnchor(password, 132.0);
		password.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.TAB) {
					confirmPassword.requestFocus();
					event.consume();
				}
			}
		});

		// confirm password
		confirmPassword = new PasswordField();
		confirmPassword.setMinWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		confirmPassword.setMaxWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		confirmPassword.setPrefWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		confirmPassword.setMinHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		confirmPassword.setMaxHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		confirmPassword.setPrefHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		confirmPassword.setPromptText(TextHelper.get("confirmPassword"));
		pane.getChildren().add(confirmPassword);
		AnchorPane.setTopAnchor(confirmPassword, 200.0);
		AnchorPane.setLeftAnchor(confirmPassword, 132.0);
		confirmPassword.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				// Enter in the last password field submits the form; the event is not consumed.
				if (event.getCode() == KeyCode.ENTER) {
					signUpButton.fire();
				}
			}
		});

		// coupon
		coupon = new TextField();
		coupon.setMinWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		coupon.setMaxWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		coupon.setPrefWidth(DEFAULT_SIGNUPFIELD_WIDTH);
		coupon.setMinHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		coupon.setMaxHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		coupon.setPrefHeight(DEFAULT_SIGNUPFIELD_HEIGHT);
		AnchorPane.setTopAnchor(coupon, 200.0);
		AnchorPane.setLeftAnchor(coupon, 132.0);
		coupon.setPromptText(TextHelper.get("optionalCode"));
		// An ordinary handler rather than a filter like the other fields, so it runs only after
		// the field itself has processed the key.
		coupon.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				if (ke.getCode() == KeyCode.ENTER) {
					signUpButton.fire();
				}
			}
		});

		// Dark box holding the single text node that signUp and the task callback write messages
		// into; setting it to an empty string clears the message.
		HBox box = new HBox();
		box.setStyle("-fx-background-color: #2b2b2b;");
		errorMsgTarget = new Text("");
		errorMsgTarget.setStyle("-fx-font-size: 12px;");
		errorMsgTarget.setId("errorMsgTarget");
		box.getChildren().add(errorMsgTarget);
		pane.getChildren().add(box);
		AnchorPane.setTopAnchor(box, 305.0);
		AnchorPane.setLeftAnchor(box, 134.0);

		// cancel button
		cancelButton = new Button();
		cancelButton.setId("blueButton");
		cancelButton.setText(TextHelper.get("cancel"));
		cancelButton.setMinWidth(DEFAULT_CANCELBTN_WIDTH);
		cancelButton.setMaxWidth(DEFAULT_CANCELBTN_WIDTH);
		cancelButton.setPrefWidth(DEFAULT_CANCELBTN_WIDTH);
		cancelButton.setMinHeight(DEFAULT_BUTTON_HEIGHT);
		cancelButton.setMaxHeight(DEFAULT_BUTTON_HEIGHT);
		cancelButton.setPrefHeight(DEFAULT_BUTTON_HEIGHT);
		cancelButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				Vault.getInstance().switchWindow(Vault.WindowType.SIGN_UP, Vault.WindowType.LOGIN);
			}
		});
		pane.getChildren().add(cancelButton);
		AnchorPane.setTopAnchor(cancelButton, 252.0);
		AnchorPane.setLeftAnchor(cancelButton, 132.0);

		// signup button
		signUpButton = new Button();
		signUpButton.setId("blueButton");
		signUpButton.setText(TextHelper.get("createAccount"));
		signUpButton.setMinWidth(DEFAULT_OKBTN_WIDTH);
		signUpButton.setMaxWidth(DEFAULT_OKBTN_WIDTH);
		signUpButton.setPrefWidth(DEFAULT_OKBTN_WIDTH);
		signUpButton.setMinHeight(DEFAULT_BUTTON_HEIGHT);
		signUpButton.setMaxHeight(DEFAULT_BUTTON_HEIGHT);
		signUpButton.setPrefHeight(DEFAULT_BUTTON_HEIGHT);
		// Logs only the username before delegating; all validation and submission happen in
		// signUp.
		signUpButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {

				logger.debug("username:{}", username.getText());

				signUp();
			}
		});
		pane.getChildren().add(signUpButton);
		AnchorPane.setTopAnchor(signUpButton, 252.0);
		AnchorPane.setLeftAnchor(signUpButton, 270.0);

		// agree to our terms
		agreeToTermsTxt = new Button();
		agreeToTermsTxt.setId("agreeToTermsButton");
		ResourceHelper.setButtonImage(agreeToTermsTxt, "agreeToTerms.png",
				"agreeToTerms_mo.png");
		agreeToTermsTxt.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				// Opens the terms page in the system browser; a bad URI or a browser failure is
				// only logged, so the click then has no visible effect.
				try {
					URI uri = new URI(SignUp.termsURL);
					Desktop.getDesktop().browse(uri);
				} catch (URISyntaxException e) {
					logger.error("incorrect URI:{]", SignUp.termsURL, e);
				} catch (IOException e) {
					logger.error("unable to open desktop browser", e);
				}
			}
		});
		agreeToTermsTxt.setMaxHeight(Double.MAX_VALUE);
		pane.getChildren().add(agreeToTermsTxt);
		AnchorPane.setTopAnchor(agreeToTermsTxt, 343.0);
		AnchorPane.setLeftAnchor(agreeToTermsTxt, 140.0);

		// read our privacy policies
		readPrivacyPolicies = new Button();
		readPrivacyPolicies.setId("readPrivacyPoliciesButton");
		ResourceHelper.setButtonImage(readPrivacyPolicies, "ourPrivacyPolicies.png",
				"ourPrivacyPolicies_mo.png");
		readPrivacyPolicies.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				try {
					URI uri = new URI(SignUp.privacyPolicyURL);
					Desktop.getDesktop().browse(uri);
				} catch (URISyntaxException e) {
					logger.error("incorrect URI:{]", SignUp.privacyPolicyURL, e);
				} catch (IOException e) {
					logger.error("unable to open desktop browser", e);
				}
			}
		});
		readPrivacyPolicies.setMaxHeight(Double.MAX_VALUE);
		pane.getChildren().add(readPrivacyPolicies);
		AnchorPane.setTopAnchor(readPrivacyPolicies, 343.0);
		AnchorPane.setLeftAnchor(readPrivacyPolicies, 575.0);

		// Both boxes start checked, and clearFields checks them again after each request.
		agreeToTerms = new CheckBox("");
		agreeToTerms.setSelected(true);
		agreeToEmailNotications = new CheckBox("");
		agreeToEmailNotications.setSelected(true);
		pane.getChildren().add(agreeToTerms);
		AnchorPane.setTopAnchor(agreeToTerms, 348.0);
		AnchorPane.setLeftAnchor(agreeToTerms, 120.0);
		ImageView imageView = ResourceHelper.getImageView("receiveNews.png");
		pane.getChildren().add(imageView);
		AnchorPane.setTopAnchor(imageView, 348.0);
		AnchorPane.setLeftAnchor(imageView, 327.0);
		pane.getChildren().add(agreeToEmailNotications);
		AnchorPane.setTopAnchor(agreeToEmailNotications, 348.0);
		AnchorPane.setLeftAnchor(agreeToEmailNotications, 300.0);

		pane.getChildren().add(signUpProgressInd);
		AnchorPane.setTopAnchor(signUpProgressInd, 196.5);
		AnchorPane.setRightAnchor(signUpProgressInd, 399.5);
		// Hidden until toggleSignUpControls(false) shows it while a request is in flight.
		signUpProgressInd.setVisible(false);

		stage.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				// Registered on the stage, so it sees the key before any focused control; && binds
				// tighter than ||, making this Alt+F4, Meta+Q or Ctrl+W, each of which exits the
				// whole application.
				if (ke.getCode() == KeyCode.F4 && ke.isAltDown() || ke.getCode() == KeyCode.Q
						&& ke.isMetaDown() || ke.getCode() == KeyCode.W && ke.isControlDown()) {
					ke.consume();
					Vault.getInstance().closeApplication();
				}
			}
		});
		return scene;
	}

	/**
	 * Signs user up with information entered.
	 */
	private void signUp() {
		// Values are read once into finals so the task callback can still use them after
		// clearFields has emptied the widgets.
		final String usernameStr = username.getText();
		final String passwordStr = password.getText();
		final String confirmPasswordStr = confirmPassword.getText();
		final String couponStr = coupon.getText();
		final boolean agreeTerms = agreeToTerms.isSelected();
		final boolean receiveUpdates = agreeToEmailNotications.isSelected();
		logger.debug("username:{}", usernameStr);
		logger.debug("couponStr:{}", couponStr);
		logger.debug("agreeTerms:{}", agreeTerms);
		logger.debug("receiveUpdates:{}", receiveUpdates);

		// Controls are locked before validation and unlocked on every early return, so a rejected
		// input does not leave the form disabled.
		toggleSignUpControls(false);

		// Checks run in a fixed order and only the first failure is reported: terms, then empty
		// email, then empty password, then length.
		String errorKey = null;
		if (!agreeTerms) {
			errorKey = "msgDisagreeTerms";
		} else if (StringUtil.isNullOrEmpty(usernameStr)) {
			errorKey = "msgEmptyUsername";
		} else if (StringUtil.isNullOrEmpty(passwordStr)) {
			errorKey = "msgEmptyPassword";
		} else if (passwordStr.trim().length() < 5) {
			errorKey = "msgWeakPassword";
		}

		if (errorKey != null) {
			errorMsgTarget.setText(TextHelper.get(errorKey));
			toggleSignUpControls(true);
			return;
		}

		// Compared untrimmed and case-sensitively after the other checks, so a mismatch is
		// reported only once the password itself passes.
		if (!passwordStr.equals(confirmPasswordStr)) {
			errorMsgTarget.setText(TextHelper.get("msgPasswordMismatch"));
			toggleSignUpControls(true);
			return;
		}

		// The coupon is sent as typed, possibly empty; no check is made on it here.
		final RegisterUserRequest request = new RegisterUserRequest();
		final UserRegistrationInfo info = new UserRegistrationInfo();
		info.setServiceType(UserRegistrationInfo.ServiceType.KRYPTOS);
		info.setUsername(usernameStr);
		info.setPassword(passwordStr);
		info.setCouponCode(couponStr);
		info.setReceiveUpdates(receiveUpdates);
		request.setRegistrationInfo(info);

		// For a submitted request, onCompleted is the only place the controls are re-enabled.
		TaskManager.getInstance().dispatch(new ProxyTask(request) {

			@Override
			public void onCompleted(ServiceProxyResult result) {
				// a missing result counts as an unknown error
				int status = result == null ? 100007 : result
						.getStatus().intValue();

				// A null result yields a nonzero status and takes the default branch, so this cast
				// value is dereferenced only when a result exists.
				RegisterUserResult registerResult = (RegisterUserResult) result;

				// Fields are cleared for every outcome, including failures and an existing user,
				// so the user must retype everything to try again.
				clearFields();
				toggleSignUpControls(true);

				// Only status 0 counts as success; every other value, including the one set for a
				// missing result, shows the generic failure message.
				switch (status) {
					case 0:

						// A zero status can still mean the account already exists, which is
						// reported on this form without switching windows.
						if (registerResult.userExists) {
							errorMsgTarget.setText(TextHelper.get("msgSignUpUserExists"));
						} else {
							errorMsgTarget.setText("");
							Vault.getInstance().switchWindow(Vault.WindowType.SIGN_UP,
									Vault.WindowType.LOGIN);
							// The window is switched first, then the login screen is given the
							// success message and asked to log in with the captured credentials,
							// so a new account is signed in without retyping.
							Vault.getLogin().setErrorMsgTarget("msgSignUpDone");

							Vault.getLogin().login(usernameStr, passwordStr);
						}
						break;

					default:

						errorMsgTarget.setText(TextHelper.get("msgFailedToSignUp"));
						break;
				}
			}
		});
	}

	/**
	 * Resets the form after a request; the check boxes return to checked, matching their initial
	 * state.
	 */
	private void clearFields() {
		username.clear();
		password.clear();
		confirmPassword.clear();
		coupon.clear();
		agreeToEmailNotications.setSelected(true);
		agreeToTerms.setSelected(true);
	}

	/**
	 * Enable/Disables controls depending on enabled
	 * 
	 * @param enabled
	 *            true/false
	 */
	private void toggleSignUpControls(boolean enabled) {
		// Showing the spinner and disabling the inputs happen together; the cancel button is not
		// touched, so it stays usable while a request runs.
		signUpProgressInd.setVisible(!enabled);
		username.setDisable(!enabled);
		password.setDisable(!enabled);
		confirmPassword.setDisable(!enabled);
		coupon.setDisable(!enabled);
		signUpButton.setDisable(!enabled);
		agreeToTerms.setDisable(!enabled);
		agreeToEmailNotications.setDisable(!enabled);
	}
}
