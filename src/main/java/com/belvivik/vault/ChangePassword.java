/*
 * Builds a scene with a transparent fill, a draggable pane, three password fields and Cancel/OK
 * buttons, validates input on OK, and sends a ChangePasswordRequest through TaskManager. The
 * controls are created in buildChangePasswordScene, so it must run before any handler fires;
 * backToLogin, clearFields and toggleControls all use those fields. Cancel, the close button and a
 * successful change all go through backToLogin, which clears the form first; a failed change shows
 * a status message in the error text instead.
 */
package com.belvivik.vault;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.parameter.ChangePasswordRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.StatusMessageHelper;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.WindowButtons;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.ResourceHelper;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Forced password change, shown when a login reports the RESET_PASS user status.
 */
public class ChangePassword {
	private static final Logger logger = LogManager.getLogger(ChangePassword.class);

	/**
	 * Public mutable statics: changing them before buildChangePasswordScene alters field and
	 * button sizes, while later changes leave already built controls untouched.
	 */
	public static int DEFAULT_FIELD_WIDTH = 380;
	public static int DEFAULT_FIELD_HEIGHT = 30;
	public static int DEFAULT_BUTTON_WIDTH = 185;
	public static int DEFAULT_BUTTON_HEIGHT = 40;

	/**
	 * Package-private controls created by buildChangePasswordScene; they are null until it runs.
	 */
	PasswordField oldPassword;
	PasswordField newPassword;
	PasswordField confirmPassword;
	Button okButton;
	Text errorMsgTarget;
	private ProgressIndicator progressInd;
	/**
	 * Scene coordinates of the last mouse press, used to move the window with the pointer while
	 * dragging.
	 */
	private double mouseDragOffsetX = 0;
	private double mouseDragOffsetY = 0;
	/**
	 * Replaced by the WindowButtons close button when the scene is built; before that getCloseBtn
	 * returns this initial button, which no scene contains.
	 */
	private Button closeBtn = new Button();

	public Button getCloseBtn() {
		return closeBtn;
	}

	public Scene buildChangePasswordScene(Stage stage) {
		StackPane root = new StackPane();
		root.setId("changePasswordPane");
		AnchorPane pane = new AnchorPane();
		// Subtracting the press point in scene coordinates from the screen position during a drag
		// keeps the grabbed point under the cursor; e.g. a press at scene (100, 20) then a drag to
		// screen (600, 300) puts the stage at (500, 280).
		pane.setOnMousePressed(event -> {
			mouseDragOffsetX = event.getSceneX();
			mouseDragOffsetY = event.getSceneY();
		});
		pane.setOnMouseDragged(event -> {
			stage.setX(event.getScreenX() - mouseDragOffsetX);
			stage.setY(event.getScreenY() - mouseDragOffsetY);
		});
		root.getChildren().add(pane);

		// The transparent fill means only the styled nodes paint, not the scene background.
		Scene scene = new Scene(root, 849, 443);
		scene.setFill(Color.TRANSPARENT);
		ResourceHelper.setStylesheets(scene, "Login.css");

		WindowButtons windowButtons = new WindowButtons(stage);
		// The maximize button is removed by its id, and closing the window returns to the login
		// window.
		windowButtons.getChildren().remove(windowButtons.lookup("#window-max"));
		windowButtons.setOnClose(event -> backToLogin());
		// Kept so that getCloseBtn exposes the button actually shown in the scene.
		closeBtn = windowButtons.getCloseBtn();
		pane.getChildren().add(windowButtons);
		AnchorPane.setTopAnchor(windowButtons, 64.0);
		AnchorPane.setRightAnchor(windowButtons, 63.0);

		Label title = new Label(TextHelper.get("changePassword"));
		title.setId("title");
		pane.getChildren().add(title);
		AnchorPane.setTopAnchor(title, 90.0);
		AnchorPane.setLeftAnchor(title, 132.0);

		oldPassword = new PasswordField();
		oldPassword.setPromptText(TextHelper.get("oldPassword"));
		newPassword = new PasswordField();
		newPassword.setPromptText(TextHelper.get("newPassword"));
		confirmPassword = new PasswordField();
		confirmPassword.setPromptText(TextHelper.get("confirmPassword"));
		// Fields are stacked 40 px apart from a top of 120: old at 120, new at 160, confirm at
		// 200, leaving the buttons at 252 below them.
		double top = 120.0;
		for (PasswordField field : new PasswordField[] { oldPassword, newPassword, confirmPassword }) {
			field.setPrefSize(DEFAULT_FIELD_WIDTH, DEFAULT_FIELD_HEIGHT);
			field.setMaxSize(DEFAULT_FIELD_WIDTH, DEFAULT_FIELD_HEIGHT);
			pane.getChildren().add(field);
			AnchorPane.setTopAnchor(field, top);
			AnchorPane.setLeftAnchor(field, 132.0);
			top += 40.0;
		}
		// Enter in the confirm field fires OK; okButton is assigned further down, which works
		// because the handler reads it only on a key press after the build has finished.
		confirmPassword.setOnKeyPressed(event -> {
			if (event.getCode() == KeyCode.ENTER) {
				okButton.fire();
			}
		});

		Button cancelButton = new Button(TextHelper.get("cancel"));
		cancelButton.setId("blueButton");
		cancelButton.setPrefSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_HEIGHT);
		cancelButton.setOnAction(event -> backToLogin());
		okButton = new Button(TextHelper.get("ok"));
		okButton.setId("blueButton");
		okButton.setPrefSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_HEIGHT);
		okButton.setOnAction(event -> changePassword());
		HBox buttons = new HBox(10, cancelButton, okButton);
		pane.getChildren().add(buttons);
		AnchorPane.setTopAnchor(buttons, 252.0);
		AnchorPane.setLeftAnchor(buttons, 132.0);

		errorMsgTarget = new Text("");
		errorMsgTarget.setStyle("-fx-font-size: 12px;");
		errorMsgTarget.setId("errorMsgTarget");
		pane.getChildren().add(errorMsgTarget);
		AnchorPane.setTopAnchor(errorMsgTarget, 305.0);
		AnchorPane.setLeftAnchor(errorMsgTarget, 134.0);

		progressInd = new ProgressIndicator();
		progressInd.setMaxSize(50, 50);
		progressInd.setVisible(false);
		pane.getChildren().add(progressInd);
		AnchorPane.setTopAnchor(progressInd, 196.5);
		// Hidden until toggleControls(false) shows it while a request is running.
		AnchorPane.setRightAnchor(progressInd, 399.5);
		return scene;
	}

	private void backToLogin() {
		// Clearing first leaves the form empty if this window is shown again.
		clearFields();
		Vault.getInstance().switchWindow(Vault.WindowType.CHANGE_PASS, Vault.WindowType.LOGIN);
	}

	private void clearFields() {
		oldPassword.clear();
		newPassword.clear();
		confirmPassword.clear();
		errorMsgTarget.setText("");
	}

	/**
	 * Checks run in order and the first failing one wins: any empty field, then a confirm
	 * mismatch, then new equal to old, then new shorter than 5 characters; e.g. 'abcd' typed twice
	 * with a different old password gives msgPasswordTooShort.
	 */
	private void changePassword() {
		String oldPass = oldPassword.getText();
		String newPass = newPassword.getText();
		String errorKey = null;
		if (StringUtil.isNullOrEmpty(oldPass) || StringUtil.isNullOrEmpty(newPass)
				|| StringUtil.isNullOrEmpty(confirmPassword.getText())) {
			errorKey = "msgEmptyPasswords";
		} else if (!newPass.equals(confirmPassword.getText())) {
			errorKey = "msgPasswordMismatch";
		} else if (newPass.equals(oldPass)) {
			errorKey = "msgPasswordSame";
		} else if (newPass.length() < 5) {
			errorKey = "msgPasswordTooShort";
		}
		if (errorKey != null) {
			errorMsgTarget.setText(TextHelper.get(errorKey));
			return;
		}

		// The username comes from the credential held by TaskManager, so a logged-in credential
		// must be present when OK is pressed.
		CoreUserCredential credential = TaskManager.getInstance().getUserCredential();
		ChangePasswordRequest request = new ChangePasswordRequest();
		request.setUsername(credential.getUsername());
		request.setPassword(oldPass);
		request.setNewPassword(newPass);

		// Controls are disabled before dispatch and re-enabled in onCompleted, so the form cannot
		// be submitted twice while a request is pending.
		toggleControls(false);
		TaskManager.getInstance().dispatch(new ProxyTask(request) {
			@Override
			public void onCompleted(ServiceProxyResult result) {
				// A null result is treated as status 100007 so that the failure branch still runs;
				// only 0 counts as success.
				int status = result == null ? 100007 : result.getStatus().intValue();
				logger.debug("Change password completed with status {}", StatusCode.toString(status));
				toggleControls(true);
				if (status == 0) {
					backToLogin();
					// The message key is set on the login window after switching, so the
					// confirmation appears there rather than on this cleared form.
					Vault.getLogin().setErrorMsgTarget("msgPasswordChanged");
				} else {
					// The status and the key msgFailedToChangePassword are both passed to
					// StatusMessageHelper, which produces the text shown.
					errorMsgTarget.setText(StatusMessageHelper.getMessage(status, "msgFailedToChangePassword"));
				}
			}
		});
	}

	/**
	 * The cancel button is never disabled here, so the user can leave while a request is running.
	 */
	private void toggleControls(boolean enabled) {
		progressInd.setVisible(!enabled);
		oldPassword.setDisable(!enabled);
		newPassword.setDisable(!enabled);
		confirmPassword.setDisable(!enabled);
		okButton.setDisable(!enabled);
	}
}
