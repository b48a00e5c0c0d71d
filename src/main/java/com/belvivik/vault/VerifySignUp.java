/*
 * Builds and runs a window where a newly registered user confirms their email address. The user
 * can type the emailed code, say they already clicked the emailed link, or ask for the email to be
 * sent again. buildVerifySignUpScene must run first, because it creates every control that the
 * other methods read or change. Calling verify, resendEmail or toggleVerifySignUpControls before
 * it would hit null fields. Verification and resend requests go out as ProxyTask objects through
 * TaskManager, and their onCompleted callbacks update the shared message text and code field. The
 * stored credential from TaskManager supplies the account name, and on success it also logs the
 * user in through the login window.
 */
package com.belvivik.vault;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.parameter.ResendVerificationEmailRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifySignUp {

	private static final Logger logger = LogManager.getLogger(VerifySignUp.class);

	/**
	 * Root of the scene; it is replaced with a new pane each time buildVerifySignUpScene runs.
	 */
	private StackPane VerifySignUpRoot;

	private TextField verifyCode;

	private Button verifyButton;

	private Button verifiedContinueButton;
	
	private Button resendButton;

	private Text errorMsgTarget;

	/**
	 * Hidden until toggleVerifySignUpControls(false) runs, so it is shown only while a request is
	 * pending.
	 */
	private ProgressIndicator verifySignUpProgressInd;
	
	public static int DEFAULT_VERIFYSIGNUPFIELD_WIDTH = 180;
	public static int LINK_CLICKED_BUTTON_WIDTH = 420;
	public static int LINK_CLICKED_BUTTON_HEIGHT = 48;
	
	/**
	 * Scene coordinates of the last mouse press on the pane, kept so that dragging keeps the
	 * grabbed point under the cursor.
	 */
	private double mouseDragOffsetX = 0;
	private double mouseDragOffsetY = 0;

	/**
	 * Created with the object rather than in the build method, so getCloseBtn returns the same
	 * button before and after the scene exists; its image and action are attached only during the
	 * build.
	 */
	final Button closeBtn = new Button();

	/**
	 * Returns the instance held by Vault rather than creating a new one.
	 */
	public static VerifySignUp getInstance() {
		return Vault.getVerifySignUp();
	}

	public Button getCloseBtn() {
		return closeBtn;
	}

	/**
	 * Creates fresh controls and assigns them to the fields on each call, adds drag, minimize,
	 * close and shortcut handlers, and returns a fixed 849 by 443 scene that the caller places on
	 * the stage.
	 */
	public Scene buildVerifySignUpScene(final Stage stage) {

		VerifySignUpRoot = new StackPane();
		VerifySignUpRoot.setId("verifySignUpPane");

		final AnchorPane pane = new AnchorPane();

		verifySignUpProgressInd = new ProgressIndicator();
		verifySignUpProgressInd.setMinSize(50.0, 50.0);
		verifySignUpProgressInd.setPrefSize(50.0, 50.0);
		verifySignUpProgressInd.setMaxSize(50.0, 50.0);
		
  		pane.setOnMousePressed(new EventHandler<MouseEvent>() {
  		    @Override public void handle(MouseEvent event) {
  		        mouseDragOffsetX = event.getSceneX();
  		        mouseDragOffsetY = event.getSceneY();
  		    }
  		});
  		
  		// Moves the stage so the press point stays under the pointer; for example, a press at
  		// scene (100, 20) and a drag to screen (600, 320) put the stage at (500, 300).
  		pane.setOnMouseDragged(new EventHandler<MouseEvent>() {
  		    @Override public void handle(MouseEvent event) {
  		        stage.setX(event.getScreenX() - mouseDragOffsetX);
  		        stage.setY(event.getScreenY() - mouseDragOffsetY);
  		    }
  		});

		VerifySignUpRoot.getChildren().add(pane);

		final Scene scene = new Scene(VerifySignUpRoot, 849, 443);
		scene.setFill(Color.TRANSPARENT); // need to set scene fill so transparency works on borders
		ResourceHelper.setStylesheets(scene, "Login.css");

		ResourceHelper.setButtonImage(closeBtn, "close.png", "close-mo.png");
		closeBtn.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				// Closing this window goes back to the login window instead of quitting the
				// application.
				Vault.getInstance().switchWindow(Vault.WindowType.VERIFY_SIGN_UP, Vault.WindowType.LOGIN);
			}
		});
		
		final Button button = new Button();
		ResourceHelper.setButtonImage(button, "min.png", "min-mo.png");
		button.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				stage.setIconified(true);
			}
		});

		pane.getChildren().add(closeBtn);
		AnchorPane.setTopAnchor(closeBtn, 64.0);
		AnchorPane.setRightAnchor(closeBtn, 63.0);
		
		pane.getChildren().add(button);
		AnchorPane.setTopAnchor(button, 68.0);
		AnchorPane.setRightAnchor(button, 93.0);

		ImageView image = ResourceHelper.getImageView("verificationMessage1.png");
		pane.getChildren().add(image);
		AnchorPane.setTopAnchor(image, 100.0);
		AnchorPane.setLeftAnchor(image, 140.0);
		
		verifiedContinueButton = new Button();
		verifiedContinueButton.setId("blueButton");
		verifiedContinueButton.setText(TextHelper.get("msgLinkClicked"));
		verifiedContinueButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				continueLogin();
			}
		});
		
		verifiedContinueButton.setMinWidth(LINK_CLICKED_BUTTON_WIDTH);
		verifiedContinueButton.setPrefWidth(LINK_CLICKED_BUTTON_WIDTH);
		verifiedContinueButton.setMaxWidth(LINK_CLICKED_BUTTON_WIDTH);
		verifiedContinueButton.setMinHeight(LINK_CLICKED_BUTTON_HEIGHT);
		verifiedContinueButton.setPrefHeight(LINK_CLICKED_BUTTON_HEIGHT);
		verifiedContinueButton.setMaxHeight(LINK_CLICKED_BUTTON_HEIGHT);
		
		pane.getChildren().add(verifiedContinueButton);
		AnchorPane.setTopAnchor(verifiedContinueButton, 180.0);
		AnchorPane.setLeftAnchor(verifiedContinueButton, 208.0);
		
		image = ResourceHelper.getImageView("verificationMessage2.png");
		pane.getChildren().add(image);
		AnchorPane.setTopAnchor(image, 250.0);
		AnchorPane.setLeftAnchor(image, 140.0);

		image = ResourceHelper.getImageView("code.png");
		pane.getChildren().add(image);
		AnchorPane.setTopAnchor(image, 299.0);
		AnchorPane.setLeftAnchor(image, 140.0);

		verifyCode = new TextField();
		verifyCode.setPromptText(TextHelper.get("emailVerificationCode"));
		verifyCode.setMinWidth(DEFAULT_VERIFYSIGNUPFIELD_WIDTH);
		verifyCode.setMaxWidth(DEFAULT_VERIFYSIGNUPFIELD_WIDTH);
		verifyCode.setPrefWidth(DEFAULT_VERIFYSIGNUPFIELD_WIDTH);
		pane.getChildren().add(verifyCode);
		AnchorPane.setTopAnchor(verifyCode, 301.0);
		AnchorPane.setLeftAnchor(verifyCode, 212.0);
		// A filter runs before the field's own handling of the key, so Enter triggers
		// verification; verifyButton is assigned further down, but key events arrive only after
		// this method returns, so the field is set by then.
		verifyCode.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(final KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					// Button.fire does nothing on a disabled button, so Enter is ignored while a
					// verification is pending.
					verifyButton.fire();
				}
			}
		});

		verifyButton = new Button();
		verifyButton.setId("blueButton");
		verifyButton.setText(TextHelper.get("verify"));
		verifyButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				verify();
			}
		});
		
		resendButton = new Button();
		resendButton.setId("blueButton");
		resendButton.setText(TextHelper.get("msgResendEmail"));
		resendButton.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(final ActionEvent event) {
				resendEmail();
			}
		});

		verifyButton.setMaxHeight(Double.MAX_VALUE);

		pane.getChildren().add(verifyButton);
		AnchorPane.setTopAnchor(verifyButton, 297.0);
		AnchorPane.setLeftAnchor(verifyButton, 400.0);
		
		resendButton.setMaxHeight(Double.MAX_VALUE);

		pane.getChildren().add(resendButton);
		AnchorPane.setTopAnchor(resendButton, 297.0);
		AnchorPane.setLeftAnchor(resendButton, 500.0);

		errorMsgTarget = new Text("");
		errorMsgTarget.setStyle("-fx-font-size: 12px;");
		errorMsgTarget.setId("errorMsgTarget");
		pane.getChildren().add(errorMsgTarget);
		AnchorPane.setTopAnchor(errorMsgTarget, 340.0);
		AnchorPane.setLeftAnchor(errorMsgTarget, 110.0);

		pane.getChildren().add(verifySignUpProgressInd);
		AnchorPane.setTopAnchor(verifySignUpProgressInd, 196.5);
		AnchorPane.setRightAnchor(verifySignUpProgressInd, 399.5);
		
		// Hidden at first; toggleVerifySignUpControls shows it during a verification request.
		verifySignUpProgressInd.setVisible(false);
		verifyCode.requestFocus();

		// Global hooks for alt+f4/cmd+q/ctrl+w
		stage.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
			@Override
			public void handle(final KeyEvent event) {
				// Alt+F4, Cmd+Q (meta) and Ctrl+W are consumed, so nothing else in the stage
				// reacts to them, and then the whole application is closed.
				if ((event.getCode() == KeyCode.F4 && event.isAltDown()) || (event.getCode() == KeyCode.Q && event.isMetaDown())
						|| (event.getCode() == KeyCode.W && event.isControlDown())) {
					event.consume();
					Vault.getInstance().closeApplication();
				}
			}
		});

		return scene;
	}
	/**
	 * Disables the inputs before checking the code, so an empty code needs the early re-enable
	 * below; with a code, the inputs stay disabled until the dispatched task calls back.
	 */
	private void verify() {
		final CoreUserCredential cred = TaskManager.getInstance().getUserCredential();
		
		final String code = verifyCode.getText();
		logger.debug("verifying email code");
		toggleVerifySignUpControls(false);

		// An empty code is rejected locally, with a message from ResourceBundleManager, and no
		// request is sent.
		if (StringUtil.isNullOrEmpty(code)) {
			errorMsgTarget.setText(ResourceBundleManager.getInstance().getResourceBundleMessage("msgEmptyVerificationCode"));
			toggleVerifySignUpControls(true);
			return;
		}

		final VerifyEmailRequest verifyEmailRequest = new VerifyEmailRequest();
		verifyEmailRequest.setEmail(cred.getUsername());
		verifyEmailRequest.setCode(code);

		final ProxyTask verifyEmailTask = new ProxyTask(verifyEmailRequest) {

			@Override
			public void onCompleted(final ServiceProxyResult result) {
				// A missing result is given a fixed nonzero status, so it takes the failure branch
				// like any server error.
				final int status = result == null ? 100007 : result.getStatus();
				logger.trace("Verify email request completed with status {}", StatusCode.toString(status));
				// Any nonzero status counts as failure, and the code field is cleared so the user
				// types the code again.
				if (status != 0) {
					errorMsgTarget.setText(TextHelper.get("msgFailedToVerify"));
					verifyCode.clear();
				} else {
					errorMsgTarget.setText(TextHelper.get("msgVerified"));
					clearFields();
					// The proxy session is cleared before the login window signs in again with the
					// same stored username and password.
					TaskManager.getInstance().getProxyManager().clearSession();
					logger.debug("successfully verified the email. continue to login");
					
					Vault.getInstance().switchWindow(Vault.WindowType.VERIFY_SIGN_UP, Vault.WindowType.LOGIN);
					Vault.getLogin().setFieldsAndLogin(cred.getUsername(), cred.getPassword());
				}
				// Runs on both branches, so a failed attempt leaves the inputs usable for another
				// try.
				toggleVerifySignUpControls(true);
			}
		};

		TaskManager.getInstance().dispatch(verifyEmailTask);
	}
	
	/**
	 * Unlike verify, this neither disables controls nor shows progress, so each press dispatches
	 * another request.
	 */
	private void resendEmail() {
		final CoreUserCredential userCredential = TaskManager.getInstance().getUserCredential();
		
		final ResendVerificationEmailRequest resendRequest = new ResendVerificationEmailRequest();
		resendRequest.setEmail(userCredential.getUsername());
		
		final ProxyTask resendEmailTask = new ProxyTask(resendRequest) {

			@Override
			public void onCompleted(final ServiceProxyResult result) {
				final int status = result == null ? 100007 : result.getStatus();
				logger.trace("Resend email request completed with status {}", StatusCode.toString(status));
				if (status != 0) {
					errorMsgTarget.setText(TextHelper.get("msgFailedResendEmail"));
				} else {
					// On success, the message reuses the resend button's own label text, and the
					// stale code field is cleared.
					errorMsgTarget.setText(TextHelper.get("msgResendEmail"));
					verifyCode.clear();
					logger.debug("successfully resent the verification email.");
				}
			}
		};

		TaskManager.getInstance().dispatch(resendEmailTask);
	}
	
	/**
	 * Makes no server check here; it passes the stored credential to the login window's login
	 * routine without switching windows itself.
	 */
	private void continueLogin() {
		final CoreUserCredential userCredential = TaskManager.getInstance().getUserCredential();
		Vault.getLogin().setFieldsAndLogin(userCredential.getUsername(), userCredential.getPassword());
	}

	private void clearFields() {
		verifyCode.clear();
		errorMsgTarget.setText("");
	}

	/**
	 * Shows the progress indicator when enabled is false; resendButton and closeBtn are not
	 * included, so they stay usable during a pending verification.
	 */
	private void toggleVerifySignUpControls(final boolean enabled) {
		verifySignUpProgressInd.setVisible(!enabled);
		verifyCode.setDisable(!enabled);
		verifyButton.setDisable(!enabled);
		verifiedContinueButton.setDisable(!enabled);
	}

}
