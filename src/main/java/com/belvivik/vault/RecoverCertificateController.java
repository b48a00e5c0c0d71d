/*
 * Window controller that restores a certificate either from a JSON file the user picks or from a
 * service lookup keyed by an access code, then stores it through SettingsManager. The Recover
 * button drives recoverCertificate, which tries the file first and otherwise dispatches a
 * GetCacheObjectRequest through TaskManager whose callback finishes the job. Inputs are disabled
 * while work runs; onError re-enables them for a retry, and onSuccess swaps Recover and Cancel for
 * OK, which closes the window and returns to the login window. Locale updates arrive until
 * closeDialog unregisters the controller.
 */
package com.belvivik.vault;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.FileUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCacheObjectRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetCacheObjectResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.dialog.DialogHelper;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.util.UrlHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RecoverCertificateController implements Initializable, LocaleChangeListener, DialogSource {
	private static final long serialVersionUID = 1L;

	@FXML	private StackPane baseLayer;
    @FXML   private AnchorPane content;
    @FXML   private Label title;
   
    @FXML   private Hyperlink recoveryLink;
    @FXML   private TextField username;
    @FXML   private TextField endpointId;
    @FXML   private Label selectedFile;
    @FXML   private TextField accessCode;
    @FXML   private Button openBtn;
    @FXML   private Button recoverBtn;
    @FXML   private Button okBtn;
    @FXML   private Button cancelBtn;
    @FXML   private ProgressIndicator recoverProgressInd;
    
    @FXML   private Text errorMsgTarget;
    
	private static final Logger logger = LogManager.getLogger(RecoverCertificateController.class);
	/**
	 * Supplies the overlay node stacked onto baseLayer in initialize and is handed out by
	 * getDialogHelper as this DialogSource's helper.
	 */
	private DialogHelper dh = new DialogHelper();
	
	/**
	 * Set by the Open button; null after a cancelled chooser, in which case the selectedFile label
	 * is emptied too, so the file branch of recoverCertificate is skipped.
	 */
	private File localFile;

	public static int DEFAULT_FIELD_WIDTH = 200;
	public static int DEFAULT_FIELD_HEIGHT = 24;
	
	public void initialize(URL location, ResourceBundle resources) {
        ResourceBundleManager.getInstance().addListener(this);

        assert baseLayer != null : "fx:id=\"baseLayer\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert content != null : "fx:id=\"content\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert title != null : "fx:id=\"title\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert recoveryLink != null : "fx:id=\"recoveryLink\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert username != null : "fx:id=\"username\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert endpointId != null : "fx:id=\"endpointId\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert selectedFile != null : "fx:id=\"selectedFile\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert accessCode != null : "fx:id=\"accessCode\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert openBtn != null : "fx:id=\"openBtn\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert recoverBtn != null : "fx:id=\"recoverBtn\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert okBtn != null : "fx:id=\"okBtn\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert cancelBtn != null : "fx:id=\"cancelBtn\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert recoverProgressInd != null : "fx:id=\"recoverProgressInd\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        assert errorMsgTarget != null : "fx:id=\"errorMsgTarget\" was not injected: check your FXML file 'RecoverCertificate.fxml'.";
        
		// Added as the last StackPane child, so the helper's content is drawn above the form.
		baseLayer.getChildren().add(dh.getContent());

		buildRecoveryLink();
		
        FileChooser chooser = new FileChooser();
		openBtn.setOnAction(e -> {
			selectedFile.setText("");
			localFile = chooser.showOpenDialog(MainUI.getInstance().stage);
			selectedFile.setText(localFile==null?"":localFile.getAbsolutePath());
		});
		
		cancelBtn.setOnAction(e -> {
			closeDialog(e);
		});
		// Closing first unregisters the locale listener, then Vault switches from the recovery
		// window to the login window.
		okBtn.setOnAction(e -> {
			closeDialog(e);
			// return to the login window
			Vault.getInstance().switchWindow(Vault.WindowType.RECOVER_CERT, Vault.WindowType.LOGIN);
		});
		
		recoverBtn.setOnAction(e -> {
			recoverCertificate();
		});
		recoverBtn.defaultButtonProperty().setValue(true);
		
		accessCode.requestFocus();
	}

	private void buildRecoveryLink(){
		recoveryLink.setOnAction(e -> {
			UrlHelper.launchRecovery();
		});
	}	
	
	@Override
	public DialogHelper getDialogHelper(){
		return this.dh;
	}
	
	/**
	 * The window is found from the clicked node's scene, and the cast assumes it is a Stage.
	 * Unregistering first stops localeChanged from touching the closed form.
	 */
	private void closeDialog(ActionEvent actionEvent){
		ResourceBundleManager.getInstance().removeListener(this);
		((Stage)((Node)actionEvent.getSource()).getScene().getWindow()).close();
	}
	
	private void setErrorMsg(String key) {
		errorMsgTarget.setText(TextHelper.get(key));
	}
	
	private void recoverCertificate() {
		String accessCodeText = accessCode.getText();
		String selectedFileText = selectedFile.getText();

		logger.debug("accessCode provided:{}", !StringUtil.isNullOrEmpty(accessCodeText));
		logger.debug("selectedFile:{}", selectedFileText);
		
		// Only one source is needed; with neither, the error is shown and the controls are left as
		// they were.
		if (StringUtil.isNullOrEmpty(accessCodeText) && StringUtil.isNullOrEmpty(selectedFileText)){
			onError("msgEmptyImportCertFields");
			return;
		}
		
		setErrorMsg("");
		toggleRecoverCertificateControls(false);

		Certificate certificate = null;
		// The file branch is chosen by the label text, but the bytes come from localFile; the open
		// handler keeps both in step.
		if (!StringUtil.isNullOrEmpty(selectedFileText)){
			try {
				// Read and parse errors alike are logged and leave certificate null, which leads
				// to the invalid-file message.
				certificate = JsonUtil.forJsonString(FileUtil.readFileToByteArray(localFile), Certificate.class);
			} catch (Exception e) {
				logger.error("Failed to read from {}", selectedFileText, e);	
			}

			// A usable file ends the method here, so an access code typed alongside it is not
			// sent.
			if (certificate != null){
				if (!saveCert(certificate)){
					onError("msgFailedToSaveCert");
					return;
				}
				
				logger.info("Successfully imported certificate from file.");
				onSuccess();
				return;
			}
			else {
				// local file was not usable
				onError("msgInvalidCertFile");
			}
		}

		// Reached with no file chosen or after a file failed to parse; in the second case the
		// invalid-file message is already shown and inputs re-enabled, yet a typed code still
		// sends the request.
		if (!(StringUtil.isNullOrEmpty(accessCodeText))){
			GetCacheObjectRequest request = new GetCacheObjectRequest();
			request.setAccessCode(accessCodeText);
			// The request runs through TaskManager and recoverCertificate returns at once; inputs
			// stay disabled until onCompleted calls onError or onSuccess.
			TaskManager.getInstance().dispatch(new ProxyTask(request){
				
				@Override
				public void onCompleted(ServiceProxyResult result) {
					// A null result is mapped to a nonzero status so it takes the failure branch;
					// only status 0 counts as success.
					int status = result==null?100007:result.getStatus().intValue();

					if (status != 0){
						logger.warn("Failed to import certificate from access code. Status={}.", StatusCode.toString(status));
						onError("msgFailedToImportCert");
						return;
					}

					logger.info("Successfully imported certificate from access code.");
					// Treats the result as the GetCacheObjectResult for this request and converts
					// its cached object to a Certificate; saveCert below also handles a null
					// conversion.
					Certificate cert = ((GetCacheObjectResult) result).getObject(Certificate.class);
					
					if (!saveCert(cert)){
						onError("Unable to save recovered certificate.");
						return;
					}
					
					logger.info("Successfully imported certificate from file.");
					onSuccess();
				}
				
			});
		}
		
	}

	/**
	 * Shows the message for the key and re-enables the inputs so the user can retry.
	 */
	private void onError(String statusCodeMessage){
		setErrorMsg(statusCodeMessage);
		toggleRecoverCertificateControls(true);
	}

	private void onSuccess(){
		setErrorMsg("msgCertImported");
		showFinalControls();																
	}
	
	/**
	 * Returns false, with a warning naming the current credential's username, when the certificate
	 * is null or SettingsManager reports that saving failed.
	 */
	private boolean saveCert(Certificate cert) {
		if (cert == null ||
			!SettingsManager.getInstance().saveCertificate(cert)){
			logger.warn("Failed to save certificate with username {}", TaskManager.getInstance().getUserCredential().getUsername());
			return false;
		}
		return true;
	}

	public void setUsername(String name){
		username.setText(name);
	}
	
	public void setEndpointId(String id){
		endpointId.setText(id);
	}
	
	/**
	 * Passing false disables the access code field and the Open, Cancel and Recover buttons and
	 * shows the spinner; true reverses each of these, and OK is not touched.
	 */
	private void toggleRecoverCertificateControls(boolean enabled) {
		recoverProgressInd.setVisible(!enabled);
		accessCode.setDisable(!enabled);
		openBtn.setDisable(!enabled);
		cancelBtn.setDisable(!enabled);
		recoverBtn.setDisable(!enabled);
	}
	
	/**
	 * Final state after success: spinner hidden, Open disabled, Recover and Cancel hidden, and the
	 * default-button role moved to OK so Enter fires OK.
	 */
	private void showFinalControls(){
		recoverProgressInd.setVisible(false);
		accessCode.setDisable(false);
		openBtn.setDisable(true);
		cancelBtn.setVisible(false);
		
		recoverBtn.setVisible(false);
		recoverBtn.defaultButtonProperty().setValue(false);
		
		okBtn.setVisible(true);
		okBtn.defaultButtonProperty().setValue(true);
	}
	
	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale) {
		username.setText(TextHelper.get("username"));
		endpointId.setText(TextHelper.get("endpointId"));
		openBtn.setText(TextHelper.get("fileBrowser"));
		cancelBtn.setText(TextHelper.get("cancel"));
		recoverBtn.setText(TextHelper.get("recover"));
		okBtn.setText(TextHelper.get("ok"));
	}


}
