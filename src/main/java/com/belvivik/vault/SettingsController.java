/*
 * Runs the settings window: initialize wires the FXML-injected controls, then each tab selection
 * loads its own data. Endpoints and circles load through their models, and each model reports back
 * through a completion handler that is installed just before the work starts. Cloud usage, cache
 * usage, cache clearing and password changes go out as ProxyTask requests through the TaskManager
 * singleton, and their onCompleted callbacks update the labels. Dialogs render into the
 * DialogHelper layer stacked in layerPane. Because the controller registers as a locale listener,
 * localeChanged can rewrite every visible string later.
 */
package com.belvivik.vault;

import com.belvivik.common.util.DateUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.report.UsageStorageByUserId;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.EndpointInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.ClearLocalCacheRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetLocalCacheUsageRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetLocalCacheUsageResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.parameter.UpdateUserInfoRequest;
import com.belvivik.vault.common.FileDownload;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.common.TaskUtil;
import com.belvivik.vault.common.VersionUpdater;
import com.belvivik.vault.controls.SignoutDialog;
import com.belvivik.vault.dialog.Alert;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.dialog.DialogHelper;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.dialog.Prompt;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.CircleItemModel;
import com.belvivik.vault.model.CirclesModel;
import com.belvivik.vault.model.EndpointItemModel;
import com.belvivik.vault.model.EndpointsModel;
import com.belvivik.vault.model.LanguagePreference;
import com.belvivik.vault.model.PreferenceModel;
import com.belvivik.vault.util.Converter;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vault.util.UrlHelper;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetDashboardReportResult;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.PasswordField;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;
import javafx.stage.DirectoryChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves three roles: FXML controller, locale-change listener, and the DialogSource that the
 * Confirm, Prompt, Alert and ErrorDisplay calls here render into.
 */
public class SettingsController implements Initializable, LocaleChangeListener, DialogSource
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Preferred size that initialize applies to layerPane. These fields are public and not final,
	 * so a change made before initialize runs takes effect.
	 */
	public static double SETTINGS_WIDTH = 450;
	public static double SETTINGS_HEIGHT = 500;
	
	/**
	 * Root stack of the window. initialize adds the dialog layer as its last child and installs
	 * the Escape key filter on it.
	 */
	@FXML
	private StackPane layerPane;
	@FXML
	private AnchorPane anchorPane;
	
	/**
	 * addTabs rebuilds its tab list, and a selection listener on it starts the per-tab loading.
	 */
	@FXML
	private TabPane tabPane;
	@FXML
	private Tab prefTab;
	@FXML
	private Tab endpointsTab;
	@FXML
	private Tab tasksTab;
	@FXML
	private Tab circlesTab;
	@FXML
	private Tab passwordTab;
	@FXML
	private Tab dataPrivacyTab;
	
	@FXML
	private Label version;
	/**
	 * setVersionText swaps both the text and the action of this link, depending on whether the
	 * version updater reports an update.
	 */
	@FXML
	private Hyperlink updateLink;
	@FXML
	private Label languageLabel;
	@FXML
	private ComboBox<LanguagePreference> languageSelect;
	@FXML
	private Label copyrightLabel;
	@FXML
	private Hyperlink homepageLink;
	@FXML
	private Hyperlink watchVideo;
	@FXML
	private Hyperlink quickStart;
	@FXML
	private Hyperlink faq;
	@FXML
	private Hyperlink privacyPolicy;
	@FXML
	private Hyperlink feedback;
	/**
	 * Hidden until downloadClient binds it to a running download.
	 */
	@FXML
	private ProgressBar downloadProgressBar;
	
	@FXML
	private Label myEndpointsLabel;
	@FXML
	private ScrollPane myEndpointsList;
	/**
	 * Hidden in initialize and given epSyncLog as its items after each successful endpoint load.
	 */
	@FXML
	private ListView<String> endpointsSyncLog;
	@FXML
	private Button epRefreshBtn;
	@FXML
	private Button epOkBtn;
	@FXML
	private ProgressIndicator myEndpointsProgressInd;
	/**
	 * Shows sync progress, and its visibility is also the only busy flag syncEndpoint checks
	 * before starting another sync.
	 */
	@FXML
	private ProgressBar syncProgressBar;
	
	@FXML
	private Label myCirclesLabel;
	@FXML
	private ScrollPane myCirclesList;
	@FXML
	private Button cirRefreshBtn;
	@FXML
	private Button cirOkBtn;
	@FXML
	private ProgressIndicator myCirclesProgressInd;
	
	@FXML
	private Label documentTransfersLabel;
	
	@FXML
	private Label changePasswordLabel;
	@FXML
	private Label oldPasswordLabel;
	@FXML
	private Label newPasswordLabel;
	@FXML
	private Label confirmPasswordLabel;
	@FXML
	private PasswordField oldPassword;
	@FXML
	private PasswordField newPassword;
	@FXML
	private PasswordField confirmPassword;
	@FXML
	private Button chgPwdOkBtn;
	@FXML
	private Button chgPwdCancelBtn;
	/**
	 * Shows every validation error of changePassword, and also the final success or failure
	 * message.
	 */
	@FXML
	private Label chgPwdErrLabel;
	@FXML
	private ProgressIndicator passwordProgressInd;
	
	@FXML
	private Button upgradeBtn;
	@FXML
	private Button signoutBtn;
	
	@FXML
	private Label dataPrivacyLabel;
	@FXML
	private Label cloudUsageLabel;
	/**
	 * Empty text means no value has been shown yet, which is what loadDataPrivacyTab tests to
	 * decide whether to fetch.
	 */
	@FXML
	private Label cloudUsageTxt;
	@FXML
	private Label cacheUsageLabel;
	@FXML
	private Label cacheUsageTxt;
	/**
	 * The disabled state of this button and of the next two marks a request in flight; their
	 * handlers return early while it is set.
	 */
	@FXML
	private Button btnRefreshCloudUsage;
	@FXML
	private Button btnRefreshCacheUsage;
	@FXML
	private Button btnClearCache;
	@FXML
	private Button btnClearPasswords;
	@FXML
	private Button btnClearCertificates;
	
	private static final Logger logger = LogManager.getLogger(SettingsController.class);
	
	/**
	 * These addresses are opened by the link handlers through UrlHelper.launch. The home, help and
	 * FAQ constants hold the same address.
	 */
	public static final String BELVIVIK_HOME = "https://site.product.example/vault.html";
	public static final String VIDEO_LINK = "http://www.youtube.com/playlist?list=EXAMPLE_PLAYLIST_ID";
	/**
	 * A mail URI rather than a web page, so UrlHelper.launch receives a different scheme for the
	 * feedback link.
	 */
	public static final String FEEDBACK = "mailto:support@product.example";
	public static final String PRIVACY_LINK = "https://site.product.example/privacy.html";
	public static final String HELP_LINK = "https://site.product.example/vault.html";
	public static final String FAQ_LINK = "https://site.product.example/vault.html";
	
	/**
	 * Holds the most recent download task; each downloadClient call replaces it.
	 */
	private FileDownload fileDownload;
	
	/**
	 * This same list instance is attached to endpointsSyncLog each time endpoints load
	 * successfully.
	 */
	private ObservableList<String> epSyncLog = FXCollections.observableArrayList();
	
	/**
	 * Returned by getDialogHelper, so dialogs opened with this controller as source appear in its
	 * content layer inside layerPane.
	 */
	private DialogHelper dialogHelper = new DialogHelper();
	
	/**
	 * Each model takes a completion handler through setOnWorkCompleted. The methods here set a
	 * fresh handler before every load or sync.
	 */
	private EndpointsModel epModel = new EndpointsModel();
	private CirclesModel circlesModel = new CirclesModel();
	private PreferenceModel prefModel = new PreferenceModel();
	
	/**
	 * Shared singleton. Its listener and updateAvailable drive the text and action of the update
	 * link.
	 */
	private VersionUpdater versionUpdater = VersionUpdater.getInstance();
	
	/**
	 * Fulfils DialogSource, which gives dialogs created with this controller the layer to draw
	 * into.
	 */
	@Override
	public DialogHelper getDialogHelper()
	{
		return dialogHelper;
	}
	
	/**
	 * Called by the FXML loader after field injection. The handlers installed here are the only
	 * wiring between controls and actions, and addTabs runs last to decide which tabs are shown.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources)
	{
		// Registers first, so any later locale change reaches localeChanged and relabels all
		// controls.
		ResourceBundleManager.getInstance().addListener(this);
		
		// These checks run only when assertions are enabled; without them, a missing fx:id
		// surfaces later as a NullPointerException at first use.
		assert layerPane != null : "fx:id=\"layerPane\" was not injected: check your FXML file 'settings.fxml'.";
        assert anchorPane != null : "fx:id=\"anchorPane\" was not injected: check your FXML file 'settings.fxml'.";
		
        assert version != null : "fx:id=\"version\" was not injected: check your FXML file 'settings.fxml'.";
        assert updateLink != null : "fx:id=\"updateLink\" was not injected: check your FXML file 'settings.fxml'.";
		assert tabPane != null : "fx:id=\"tabPane\" was not injected: check your FXML file 'settings.fxml'.";
		assert prefTab != null : "fx:id=\"prefTab\" was not injected: check your FXML file 'settings.fxml'.";
        assert endpointsTab != null : "fx:id=\"endpointsTab\" was not injected: check your FXML file 'settings.fxml'.";
        assert circlesTab != null : "fx:id=\"circlesTab\" was not injected: check your FXML file 'settings.fxml'.";
        assert tasksTab != null : "fx:id=\"tasksTab\" was not injected: check your FXML file 'settings.fxml'.";
        assert passwordTab != null : "fx:id=\"passwordTab\" was not injected: check your FXML file 'settings.fxml'.";
        assert dataPrivacyTab != null : "fx:id=\"dataPrivacyTab\" was not injected: check your FXML file 'settings.fxml'.";

        assert languageSelect != null : "fx:id=\"languageSelect\" was not injected: check your FXML file 'settings.fxml'.";
        assert downloadProgressBar != null : "fx:id=\"downloadProgressBar\" was not injected: check your FXML file 'settings.fxml'.";
		assert languageLabel != null : "fx:id=\"languageLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert copyrightLabel != null : "fx:id=\"copyrightLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert homepageLink != null : "fx:id=\"homepageLink\" was not injected: check your FXML file 'settings.fxml'.";
		assert watchVideo != null : "fx:id=\"watchVideo\" was not injected: check your FXML file 'settings.fxml'.";
		assert quickStart != null : "fx:id=\"quickStart\" was not injected: check your FXML file 'settings.fxml'.";
		assert faq != null : "fx:id=\"faq\" was not injected: check your FXML file 'settings.fxml'.";
		assert feedback != null : "fx:id=\"feedback\" was not injected: check your FXML file 'settings.fxml'.";
		assert privacyPolicy != null : "fx:id=\"privacyPolicy\" was not injected: check your FXML file 'settings.fxml'.";

		assert myEndpointsLabel != null : "fx:id=\"myEndpointsLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert myEndpointsList != null : "fx:id=\"myEndpointsList\" was not injected: check your FXML file 'settings.fxml'.";
		assert endpointsSyncLog != null : "fx:id=\"endpointsSyncLog\" was not injected: check your FXML file 'settings.fxml'.";
		assert epRefreshBtn != null : "fx:id=\"epRefreshBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert epOkBtn != null : "fx:id=\"epOkBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert myEndpointsProgressInd != null : "fx:id=\"myEndpointsProgressInd\" was not injected: check your FXML file 'settings.fxml'.";
		assert syncProgressBar != null : "fx:id=\"syncProgressBar\" was not injected: check your FXML file 'settings.fxml'.";
		
		assert myCirclesLabel != null : "fx:id=\"myCirclesLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert myCirclesList != null : "fx:id=\"myCirclesList\" was not injected: check your FXML file 'settings.fxml'.";
		assert cirRefreshBtn != null : "fx:id=\"cirRefreshBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert cirOkBtn != null : "fx:id=\"cirOkBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert myCirclesProgressInd != null : "fx:id=\"myCirclesProgressInd\" was not injected: check your FXML file 'settings.fxml'.";

		assert documentTransfersLabel != null : "fx:id=\"documentTransfersLabel\" was not injected: check your FXML file 'settings.fxml'.";

		assert changePasswordLabel != null : "fx:id=\"changePasswordLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert oldPasswordLabel != null : "fx:id=\"oldPasswordLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert newPasswordLabel != null : "fx:id=\"newPasswordLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert confirmPasswordLabel != null : "fx:id=\"confirmPasswordLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert oldPassword != null : "fx:id=\"oldPassword\" was not injected: check your FXML file 'settings.fxml'.";
		assert newPassword != null : "fx:id=\"newPassword\" was not injected: check your FXML file 'settings.fxml'.";
		assert confirmPassword != null : "fx:id=\"confirmPassword\" was not injected: check your FXML file 'settings.fxml'.";
		assert chgPwdOkBtn != null : "fx:id=\"chgPwdOkBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert chgPwdCancelBtn != null : "fx:id=\"chgPwdCancelBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert chgPwdErrLabel != null : "fx:id=\"chgPwdErrLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert passwordProgressInd != null : "fx:id=\"passwordProgressInd\" was not injected: check your FXML file 'settings.fxml'.";
		
		assert upgradeBtn != null : "fx:id=\"upgradeBtn\" was not injected: check your FXML file 'settings.fxml'.";
		assert signoutBtn != null : "fx:id=\"signoutBtn\" was not injected: check your FXML file 'settings.fxml'.";
		
		assert dataPrivacyLabel != null : "fx:id=\"dataPrivacyLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert cloudUsageLabel != null : "fx:id=\"cloudUsageLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert cloudUsageTxt != null : "fx:id=\"cloudUsageTxt\" was not injected: check your FXML file 'settings.fxml'.";
		assert cacheUsageLabel != null : "fx:id=\"cacheUsageLabel\" was not injected: check your FXML file 'settings.fxml'.";
		assert cacheUsageTxt != null : "fx:id=\"cacheUsageTxt\" was not injected: check your FXML file 'settings.fxml'.";
		assert btnRefreshCloudUsage != null : "fx:id=\"btnRefreshCloudUsage\" was not injected: check your FXML file 'settings.fxml'.";
		assert btnRefreshCacheUsage != null : "fx:id=\"btnRefreshCacheUsage\" was not injected: check your FXML file 'settings.fxml'.";
		assert btnClearCache != null : "fx:id=\"btnClearCache\" was not injected: check your FXML file 'settings.fxml'.";
		assert btnClearPasswords != null : "fx:id=\"btnClearPasswords\" was not injected: check your FXML file 'settings.fxml'.";
		assert btnClearCertificates != null : "fx:id=\"btnClearCertificates\" was not injected: check your FXML file 'settings.fxml'.";
		
		layerPane.setPrefSize(SETTINGS_WIDTH, SETTINGS_HEIGHT);
		
		// Kept hidden until changePassword dispatches its request, and hidden again in that
		// request's callback.
		passwordProgressInd.setVisible(false);
		
		// Pressing Enter moves focus from the old field to the new field, and from the new field
		// to the confirm field. selectAll makes retyping replace the text already there.
		oldPassword.setOnKeyPressed((event) ->
		{
			if (event.getCode() == KeyCode.ENTER)
			{
				newPassword.requestFocus();
				newPassword.selectAll();
			}
		});
		
		newPassword.setOnKeyPressed((event) ->
		{
			if (event.getCode() == KeyCode.ENTER)
			{
				confirmPassword.requestFocus();
				confirmPassword.selectAll();
			}
		});
		
		// Enter in the last field fires the OK button, which runs the same changePassword path as
		// clicking it.
		confirmPassword.setOnKeyPressed((event) ->
		{
			if (event.getCode() == KeyCode.ENTER)
			{
				chgPwdOkBtn.fire();
			}
		});
		
		// All three stay hidden until a download, a sync or an endpoint load gives them something
		// to show.
		downloadProgressBar.setVisible(false);
		syncProgressBar.setVisible(false);
		endpointsSyncLog.setVisible(false);
		
		version.setText("3.3.3");
		
		// The update link is re-evaluated whenever the updater notifies, and once now so it starts
		// with the current state.
		versionUpdater.addListener((observable, oldValue) ->
		{
			setVersionText();
		});
		
		setVersionText();
		
		// The current language is selected before the value listener is attached, so this initial
		// selection does not trigger changeLanguage.
		languageSelect.setItems(prefModel.getLanguageItems());
		languageSelect.getSelectionModel().select(prefModel.getCurrentLanguage());
		
		// The raw ChangeListener cast means newValue arrives as an Object, hence the cast to
		// LanguagePreference.
		languageSelect.valueProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
		{
			changeLanguage((LanguagePreference) newValue);
		});
		
		homepageLink.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch(BELVIVIK_HOME);
		});
		
		watchVideo.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch(VIDEO_LINK);
		});
		
		quickStart.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch(HELP_LINK);
		});
		
		faq.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch(FAQ_LINK);
		});
		
		feedback.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch(FEEDBACK);
		});
		
		privacyPolicy.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch(PRIVACY_LINK);
		});
		
		// The refresh buttons force a reload through the models, while the OK buttons only hide
		// the window.
		epRefreshBtn.setOnAction((ActionEvent event) ->
		{
			refreshEndpoints();
		});
		
		epOkBtn.setOnAction((ActionEvent event) ->
		{
			close();
		});
		
		cirRefreshBtn.setOnAction((ActionEvent event) ->
		{
			refreshCircles();
		});
		
		cirOkBtn.setOnAction((ActionEvent event) ->
		{
			close();
		});
		
		chgPwdOkBtn.setOnAction((ActionEvent event) ->
		{
			changePassword(true);
		});
		
		chgPwdCancelBtn.setOnAction((ActionEvent event) ->
		{
			close();
		});
		
		// Opens the upgrade page in the browser, with the current username appended as a query
		// parameter.
		upgradeBtn.setOnAction((ActionEvent event) ->
		{
			UrlHelper.launch("https://www.product.example/cloak/upgrade?usr=" + TaskManager.getInstance().getUserCredential().getUsername());
		});
		
		// The username is read once and reused for the sign-out label and for the per-user token
		// removals in the sign-out handler.
		final String username = TaskManager.getInstance().getUserCredential().getUsername();
		signoutBtn.setText(signoutBtn.getText() + ": " + username);
		// The settings window is hidden before the sign-out dialog shows. Nothing is removed until
		// the user confirms with OK.
		signoutBtn.setOnAction((ActionEvent event) ->
		{
			close();
			final SignoutDialog dialog = new SignoutDialog();
			dialog.setOnOk((event2) ->
			{
				logger.debug("Signing out...");
				
				// The provider must be read before removeLoginType runs, because the OAuth
				// removals that follow are keyed by it.
				String provider = SettingsManager.getInstance().getLoginType();
				logger.debug("provider:{}", provider);
				
				SettingsManager.getInstance().removeLoginType();
				SettingsManager.getInstance().removeOAuthUsername(provider);				
				SettingsManager.getInstance().removeOAuthToken(username, provider);
				SettingsManager.getInstance().removeOAuthTokenExpiryDate(username, provider);
				SettingsManager.getInstance().removeOAuthRefreshToken(username, provider);
								
				// Stored user profiles are cleared as well, the same call clearPasswords makes.
				// After that the main UI closes.
				SettingsManager.getInstance().clearUserProfiles();
				
				logger.debug("Closing.");
				MainUI.getInstance().close(true);
			});
			dialog.show();
		});
		
		// Loading happens on every selection. The endpoints and circles tabs always reload without
		// forcing, while the data-privacy tab fetches only the values it has not yet shown. Other
		// tabs load nothing.
		tabPane.getSelectionModel().selectedItemProperty().addListener((ChangeListener) (observable, oldValue, newValue) ->
		{
			logger.debug("Tab selection changed to {}", newValue);
			Tab tab = (Tab) newValue;
			if (tab == endpointsTab)
			{
				loadEndpoints();
			}
			else if (tab == circlesTab)
			{
				loadCircles();
			}
			else if (tab == dataPrivacyTab)
			{
				loadDataPrivacyTab();
			}
		});
		
		// Added as the last child, so the dialog layer is drawn above the tab content in the
		// StackPane.
		layerPane.getChildren().add(dialogHelper.getContent());
		
		// An event filter sees Escape before the focused control does. With a dialog open, Escape
		// hides only that dialog; otherwise it closes the settings window. Consuming the event
		// keeps it from also reaching the controls.
		layerPane.addEventFilter(KeyEvent.KEY_PRESSED, event ->
		{
			if (event.getCode() == KeyCode.ESCAPE)
			{
				if (dialogHelper.hasDialog())
				{
					dialogHelper.hide();
				}
				else
				{
					SettingsController.this.close();
				}
				event.consume();
			}
		});
		
		// Starting empty is what makes loadDataPrivacyTab fetch both values on the first visit.
		cloudUsageTxt.setText("");
		cacheUsageTxt.setText("");
		
		// These three buttons show only an icon, so their tooltips carry the meaning;
		// localeChanged sets the tooltips again.
		btnRefreshCloudUsage.setText("");
		btnRefreshCloudUsage.setGraphic(ResourceHelper.getImageView("reload_16.png"));
		btnRefreshCloudUsage.setOnAction((event) ->
		{
			loadCloudUsage(true);
		});
		
		btnRefreshCacheUsage.setText("");
		btnRefreshCacheUsage.setGraphic(ResourceHelper.getImageView("reload_16.png"));
		btnRefreshCacheUsage.setOnAction((event) ->
		{
			loadCacheUsage();
		});
		
		btnClearCache.setText("");
		btnClearCache.setGraphic(ResourceHelper.getImageView("delete_grey_16.png"));
		btnClearCache.setOnAction((event) ->
		{
			clearCache();
		});
		
		btnRefreshCloudUsage.setTooltip(new Tooltip(TextHelper.get("refresh")));
		btnRefreshCacheUsage.setTooltip(new Tooltip(TextHelper.get("refresh")));
		btnClearCache.setTooltip(new Tooltip(TextHelper.get("clearCache")));
		
		btnClearPasswords.setOnAction((event) ->
		{
			clearPasswords();
		});
		
		btnClearCertificates.setOnAction((event) ->
		{
			clearCertificates();
		});
		
		// For these four login types the clear-certificates button is hidden, though its handler
		// stays attached.
		final String loginType = SettingsManager.getInstance().getLoginType();
		if ("google".equals(loginType) || "facebook".equals(loginType)
			|| "dropbox".equals(loginType) || "box".equals(loginType))
		{
			btnClearCertificates.setVisible(false);
		}
		
		addTabs();
	}
	
	/**
	 * Only hides the settings view through MainUI. The controller and its loaded state remain, so
	 * reopening shows the same content.
	 */
	public void close()
	{
		MainUI.getInstance().hideSettings();
	}
	
	/**
	 * Rebuilds the tab list in a fixed order and marks every tab non-closable, then removes tabs
	 * by rule. The password tab stays only for the single login type checked here, the tasks tab
	 * is always removed, and the circles tab goes when isKryptosCloud is true. Clearing first
	 * means a repeat call gives the same result for the same settings. Example: a "google" login
	 * with isKryptosCloud false leaves preferences, endpoints, circles and data privacy.
	 */
	public void addTabs()
	{
		Tab[] tabs = 
		{
			prefTab, endpointsTab, circlesTab, tasksTab, passwordTab, dataPrivacyTab
		};
		
		for (Tab tab : tabs)
		{
			tab.setClosable(false);
		}
		
		tabPane.getTabs().clear();
		tabPane.getTabs().addAll(tabs);
		
		if (!"belvivik".equals(SettingsManager.getInstance().getLoginType()))
		{
			tabPane.getTabs().remove(passwordTab);
		}
		tabPane.getTabs().remove(tasksTab);
		
		logger.debug("Settings Controller isKryptos:{}", Boolean.valueOf(Vault.getInstance().isKryptosCloud()));
		if (Vault.getInstance().isKryptosCloud())
		{
			tabPane.getTabs().remove(circlesTab);
		}
	}
	
	/**
	 * A value whose earlier request failed leaves its label empty, so the next visit to the tab
	 * retries it. Cloud usage is requested without refresh here, while the refresh button asks for
	 * it with refresh set.
	 */
	private void loadDataPrivacyTab()
	{
		if (StringUtil.isNullOrEmpty(cloudUsageTxt.getText()))
		{
			loadCloudUsage(false);
		}
		
		if (StringUtil.isNullOrEmpty(cacheUsageTxt.getText()))
		{
			loadCacheUsage();
		}
	}
	
	/**
	 * Shows the cloud storage used by the current user. The request names the user's company and
	 * user id and covers the window from DateUtil.getDaysBefore(now, 2) to now. The refresh flag
	 * is passed to the server unchanged. The disabled button marks a request in flight, so repeat
	 * clicks return early until onCompleted enables it again.
	 */
	private void loadCloudUsage(boolean refresh)
	{
		synchronized (btnRefreshCloudUsage)
		{
			if (btnRefreshCloudUsage.isDisabled())
			{
				return;
			}
			btnRefreshCloudUsage.setDisable(true);
			
			final CoreUserCredential userCredential = TaskManager.getInstance().getUserCredential();
			final GetDashboardReportRequest request = new GetDashboardReportRequest();
			request.setRecordType(UsageStorageByUserId.class);
			request.setCompanyId(userCredential.getCompanyId());
			request.setUserId(userCredential.getUserId());
			request.setStart(DateUtil.getDaysBefore(new Date(), 2));
			request.setEnd(new Date());
			request.setRefresh(refresh);
	
			TaskManager.getInstance().dispatch(new ProxyTask(request)
			{
				@Override
				public void onCompleted(ServiceProxyResult result)
				{
					// The button is enabled again before the status check, so a failed request
					// still allows a retry.
					btnRefreshCloudUsage.setDisable(false);
					
					// A non-zero status returns silently and the label keeps its previous text.
					int status = TaskUtil.getStatus(result);
					if (status != 0)
					{
						return;
					}
					
					// The latest record holds the current usage
					final GetDashboardReportResult r = (GetDashboardReportResult) result;
					final UsageStorageByUserId usage = (UsageStorageByUserId) ListUtil.lastOf(r.getRecords(UsageStorageByUserId.class));
					// When no usage record comes back, the label keeps what it showed before.
					if (usage != null)
					{
						cloudUsageTxt.setText(Converter.getSizeString(usage.getUsage()));
					}
				}
			});
		}
	}
	
	/**
	 * Same in-flight guard as loadCloudUsage, on the cache refresh button. The reply's size is
	 * shown through Converter.getSizeString, and on a non-zero status the label keeps its old
	 * text.
	 */
	private void loadCacheUsage()
	{
		synchronized (btnRefreshCacheUsage)
		{
			if (btnRefreshCacheUsage.isDisabled())
			{
				return;
			}
			btnRefreshCacheUsage.setDisable(true);
			
			final GetLocalCacheUsageRequest request = new GetLocalCacheUsageRequest();
			TaskManager.getInstance().dispatch(new ProxyTask(request)
			{
				@Override
				public void onCompleted(ServiceProxyResult result)
				{
					btnRefreshCacheUsage.setDisable(false);
					
					if (TaskUtil.getStatus(result) != 0)
					{
						return;
					}
					
					final GetLocalCacheUsageResult r = (GetLocalCacheUsageResult) result;
					if (r != null)
					{
						cacheUsageTxt.setText(Converter.getSizeString(r.getSize()));
					}
				}
			});
		}
	}
	
	/**
	 * Asks the proxy to clear the local cache. On status 0 it calls loadCacheUsage so the label
	 * shows the new size; on failure the label stays unchanged. The guard button here differs from
	 * the one loadCacheUsage checks, so that reload is not blocked by this request.
	 */
	private void clearCache()
	{
		synchronized (btnClearCache)
		{
			if (btnClearCache.isDisabled())
			{
				return;
			}
			btnClearCache.setDisable(true);
			final ClearLocalCacheRequest request = new ClearLocalCacheRequest();
			TaskManager.getInstance().dispatch(new ProxyTask(request)
			{
				@Override
				public void onCompleted(ServiceProxyResult result)
				{
					btnClearCache.setDisable(false);

					int status = TaskUtil.getStatus(result);
					if (status == 0)
					{
						loadCacheUsage();
					}
				}
			});
		}
	}
	
	/**
	 * The stored user profiles are cleared only when the user confirms with OK; cancelling changes
	 * nothing.
	 */
	private void clearPasswords()
	{
		Confirm confirm = new Confirm(this, "promptClearPass");
		confirm.setOnOk((event) ->
		{
			SettingsManager.getInstance().clearUserProfiles();
		});
		confirm.show();
	}
	
	/**
	 * Certificates are cleared only if the password typed into the prompt equals the password held
	 * in the current user credential. Any other input shows the wrongPassword error and clears
	 * nothing.
	 */
	private void clearCertificates()
	{
		SettingsController sc = this;
		Prompt prompt = new Prompt(sc, "clearCert", "promptClearCert");
		prompt.setPasswordRequired(true);
		prompt.setOnOk((event) ->
		{
			final String input = prompt.getPromptResult();
			final String password = TaskManager.getInstance().getUserCredential().getPassword();
			
			if (StringUtil.equal(input, password))
			{
				SettingsManager.getInstance().clearCertificates();
			}
			else
			{
				ErrorDisplay.showError(sc, "wrongPassword");
			}
		});
		prompt.show();
	}
	
	/**
	 * Load endpoints without refreshing.
	 */
	public void loadEndpoints()
	{
		loadEndpoints(false);
	}
	
	/**
	 * force is false for tab selection and true for the refresh button. The indicator shows until
	 * the completion handler runs. On success the endpoint grid is rebuilt and the sync log list
	 * attached; on a non-zero status an error names the status code.
	 */
	public void loadEndpoints(boolean force)
	{
		myEndpointsProgressInd.setVisible(true);
		epModel.setOnWorkCompleted((status) ->
		{
			myEndpointsProgressInd.setVisible(false);
			if (status != 0)
			{
				ErrorDisplay.showError(this, "unableToLoadEndpoints", StatusCode.toString(status));
			}
			else
			{
				setEPScrollPane();
				endpointsSyncLog.setItems(epSyncLog);
			}
		});
		epModel.load(force);
	}
	
	/**
	 * Builds a new GridPane on each call and replaces the scroll pane content with it. Each
	 * endpoint takes four rows starting at i*4: column 0 holds the icon, column 1 holds the asset
	 * tag, description, id and registration labels, and column 2 holds the sync button in the
	 * first row. Example: the third endpoint (i=2) takes rows 8 to 11.
	 */
	public void setEPScrollPane()
	{
		final int labelWidth = 308;
		final int rowSpan = 4;
		
		ObservableList<EndpointItemModel> items = epModel.getItems();
		
		GridPane grid = new GridPane();
		grid.setHgap(5);
		grid.setVgap(6);
		grid.setPadding(new Insets(4, 4, 4, 4));
		
		int length = items.size();
		
		ImageView[] imageViews = new ImageView[length];
		Label[] assetTagLabels = new Label[length];
		Label[] descriptionLabels = new Label[length];
		Label[] idLabels = new Label[length];
		Label[] registeredLabels = new Label[length];
		Button[] controls = new Button[length];
		
		final ObservableList<Node> nodes = grid.getChildren();
		for (int i = 0; i < length; i++)
		{
			EndpointInfo info = items.get(i).getDataItem();
			
			String type = info.getEndpointType();
			// Only the exact uppercase types ANDROID and IOS get the mobile icon; any other type,
			// null included, gets the computer icon.
			if ("ANDROID".equals(type) || "IOS".equals(type))
			{				
				imageViews[i] = ResourceHelper.getImageView("mobile.png");
			}
			else
			{
				imageViews[i] = ResourceHelper.getImageView("computer.png");
			}
			GridPane.setConstraints(imageViews[i], 0, i * rowSpan);
			GridPane.setHalignment(imageViews[i], HPos.LEFT);
			nodes.add(imageViews[i]);
			
			// A null field shows as the localized prefix followed by nothing, so every endpoint
			// fills all four rows.
			String assetTagValue = TextHelper.get("assetTag") + ": " + 
				(info.getAssetTag() == null ? "" : info.getAssetTag());
			assetTagLabels[i] = new Label(assetTagValue);
			assetTagLabels[i].setMaxWidth(labelWidth);
			assetTagLabels[i].setWrapText(true);
			GridPane.setConstraints(assetTagLabels[i], 1, i * rowSpan);
			GridPane.setHalignment(assetTagLabels[i], HPos.LEFT);
			nodes.add(assetTagLabels[i]);

			String description = TextHelper.get("description") + ": " + 
				(info.getDescription() == null ? "" : info.getDescription());
			descriptionLabels[i] = new Label(description);
			descriptionLabels[i].setMaxWidth(labelWidth);
			descriptionLabels[i].setWrapText(true);
			GridPane.setConstraints(descriptionLabels[i], 1, i * rowSpan + 1);
			GridPane.setHalignment(descriptionLabels[i], HPos.LEFT);
			nodes.add(descriptionLabels[i]);

			String idValue = TextHelper.get("id") + ": " + 
				(info.getId() == null ? "" : info.getId());
			idLabels[i] = new Label(idValue);
			idLabels[i].setMaxWidth(labelWidth);
			idLabels[i].setWrapText(true);
			GridPane.setConstraints(idLabels[i], 1, i * rowSpan + 2);
			GridPane.setHalignment(idLabels[i], HPos.LEFT);
			nodes.add(idLabels[i]);

			String registeredDate = TextHelper.get("registered") + ": " + 
				(info.getRegistration() == null ? "" : info.getRegistration().toString());
			registeredLabels[i] = new Label(registeredDate);
			registeredLabels[i].setMaxWidth(labelWidth);
			registeredLabels[i].setWrapText(true);
			GridPane.setConstraints(registeredLabels[i], 1, i * rowSpan + 3);
			GridPane.setHalignment(registeredLabels[i], HPos.LEFT);
			nodes.add(registeredLabels[i]);

			controls[i] = new Button();
			controls[i].setText(TextHelper.get("sync"));
			// Each button captures the EndpointInfo of its own iteration, so a click syncs that
			// row's endpoint.
			controls[i].setOnAction((ActionEvent event) ->
			{
				syncEndpoint(info);
			});
			GridPane.setConstraints(controls[i], 2, i * rowSpan);
			GridPane.setHalignment(controls[i], HPos.LEFT);
			nodes.add(controls[i]);
			
			// The local endpoint cannot be synced with itself
			if (StringUtil.equal(SettingsManager.getInstance().getEndpointId(), info.getId(), true))
			{
				// Being invisible and disabled, the button keeps its grid cell but cannot be used.
				controls[i].setVisible(false);
				controls[i].setDisable(true);
			}
		}
		
		myEndpointsList.setContent(grid);
	}
	
	public void refreshEndpoints()
	{
		loadEndpoints(true);
	}
	
	/**
	 * Checks run in this order: no endpoint, the local endpoint itself, a sync already running,
	 * and not logged in. Each one returns before any state changes. Otherwise the progress bar is
	 * shown and bound to the model's progress, a completion handler is set, and the sync starts.
	 */
	private void syncEndpoint(EndpointInfo info)
	{
		if (info == null)
		{
			logger.debug("No endpoint selected.");
			return;
		}
		
		if (info.getId().equals(SettingsManager.getInstance().getEndpointId()))
		{
			logger.info("Ep ID is the same as the local endpoint ID. Nothing to be done.");
			ErrorDisplay.showError(this, "epSyncErrorSameEP");
			return;
		}
		
		// Busy
		logger.debug("syncProgressBar.isVisible:{}", Boolean.valueOf(syncProgressBar.isVisible()));
		// The bar stays visible until the completion handler hides it, so a second click during a
		// sync returns here.
		if (syncProgressBar.isVisible())
		{
			return;
		}
		
		//  Offline
		if (!MainUI.getInstance().isLoggedIn())
		{
			ErrorDisplay.showError(this, "msgSyncEPNotOnline");
			return;
		}
		
		logger.debug("Start syncing endpoint {}", info.getId());
		
		syncProgressBar.setVisible(true);
		
		logger.trace("Syncing endpoint {}", info.getId());
		syncProgressBar.progressProperty().bind(epModel.progressProperty());	
		epModel.setOnWorkCompleted((status) ->
		{
			syncProgressBar.setVisible(false);
			// A non-zero status with no successes counts as a full failure. With some successes it
			// counts as partial, and the message shows both counts: three successes and two
			// failures give 3 and 2.
			if (status != 0)
			{
				final long sc = epModel.getSuccessCount();
				if (sc <= 0)
				{
					logger.warn("Syncing endpoint failed: {}", StatusCode.toString(status));
					ErrorDisplay.showError(this, TextHelper.getStatus("epSyncError", status));
				}
				else
				{
					logger.warn("Syncing endpoint partially failed: {}", StatusCode.toString(status));
					ErrorDisplay.showError(this, "epSyncPartialError", 
						Long.valueOf(epModel.getSuccessCount()), Long.valueOf(epModel.getFailureCount()));
				}
			}
			else
			{
				logger.info("Syncing endpoint done");
				// Success is also shown through ErrorDisplay, using the epSyncDone message.
				ErrorDisplay.showError(this, "epSyncDone");
			}
		});
		epModel.sync(info);
	}
	
	public void loadCircles()
	{
		loadCircles(false);
	}
	
	public void refreshCircles()
	{
		loadCircles(true);
	}
	
	/**
	 * Follows the same pattern as loadEndpoints. The indicator shows until the handler runs,
	 * success rebuilds the circle grid, and a non-zero status is reported through ErrorDisplay
	 * without a dialog source argument.
	 */
	public void loadCircles(boolean force)
	{
		myCirclesProgressInd.setVisible(true);
		circlesModel.setOnWorkCompleted((status) ->
		{
			myCirclesProgressInd.setVisible(false);
			
			if (status != 0)
			{
				ErrorDisplay.showError("unableToLoadCircles", StatusCode.toString(status));
			}
			else
			{
				setCircleScrollPane();
			}
		});
		circlesModel.load(force);
	}
	
	/**
	 * Replaces the scroll content with a new grid, with five row slots per circle starting at i*5.
	 * The name sits at offset 0, the id at 2, registration at 3 and type at 4, and nothing is
	 * placed at offset 1. Example: the second circle (i=1) uses rows 5, 7, 8 and 9.
	 */
	public void setCircleScrollPane()
	{
		final int labelWidth = 320;
		final int rowSpan = 5;
		
		ObservableList<CircleItemModel> items = circlesModel.getItems();
		
		GridPane grid = new GridPane();
		grid.setHgap(5);
		grid.setVgap(6);
		grid.setPadding(new Insets(4, 4, 4, 4));
		
		int length = items.size();
		
		ImageView[] imageViews = new ImageView[length];
		Label[] nameLabels = new Label[length];
		Label[] idLabels = new Label[length];
		Label[] registeredLabels = new Label[length];
		Label[] typeLabels = new Label[length];
		
		final ObservableList<Node> nodes = grid.getChildren();
		for (int i = 0; i < length; i++)
		{
			CircleInfo info = items.get(i).getDataItem();
			
			imageViews[i] = ResourceHelper.getImageView("user_group.png");
			GridPane.setConstraints(imageViews[i], 0, i * rowSpan);
			GridPane.setHalignment(imageViews[i], HPos.LEFT);
			nodes.add(imageViews[i]);
			
			String nameValue = TextHelper.get("name") + ": " + 
				(info.getName() == null ? "" : info.getName());
			nameLabels[i] = new Label(nameValue);
			nameLabels[i].setMaxWidth(labelWidth);
			nameLabels[i].setWrapText(true);
			GridPane.setConstraints(nameLabels[i], 1, i * rowSpan);
			GridPane.setHalignment(nameLabels[i], HPos.LEFT);
			nodes.add(nameLabels[i]);

			String idValue = TextHelper.get("id") + ": " + 
				(info.getId() == null ? "" : info.getId());
			idLabels[i] = new Label(idValue);
			idLabels[i].setMaxWidth(labelWidth);
			idLabels[i].setWrapText(true);
			GridPane.setConstraints(idLabels[i], 1, i * rowSpan + 2);
			GridPane.setHalignment(idLabels[i], HPos.LEFT);
			nodes.add(idLabels[i]);

			String registeredDate = TextHelper.get("registered") + ": " + 
				(info.getRegistration() == null ? "" : info.getRegistration().toString());
			registeredLabels[i] = new Label(registeredDate);
			registeredLabels[i].setMaxWidth(labelWidth);
			registeredLabels[i].setWrapText(true);
			GridPane.setConstraints(registeredLabels[i], 1, i * rowSpan + 3);
			GridPane.setHalignment(registeredLabels[i], HPos.LEFT);
			nodes.add(registeredLabels[i]);
			
			String typeValue = TextHelper.get("type") + ": " + 
				(info.getType() == null ? "" : info.getType());
			typeLabels[i] = new Label(typeValue);
			typeLabels[i].setMaxWidth(labelWidth);
			typeLabels[i].setWrapText(true);
			GridPane.setConstraints(typeLabels[i], 1, i * rowSpan + 4);
			GridPane.setHalignment(typeLabels[i], HPos.LEFT);
			nodes.add(typeLabels[i]);

		}
		myCirclesList.setContent(grid);
	}
	
	/**
	 * Validates in this order, writing the first failing message to chgPwdErrLabel and returning:
	 * any field empty, new and confirm differ, new equals the current password, new shorter than
	 * five characters, old password wrong. Example: new and confirm "abcd" with the old password
	 * right fails on length, since 4 is less than 5. The forced argument is not read here.
	 */
	private void changePassword(boolean forced)
	{
		final String oldPass = oldPassword.getText();
		final String newPass = newPassword.getText();
		final String confirm = confirmPassword.getText();
		logger.debug("Change password requested");
		
		if (StringUtil.isNullOrEmpty(oldPass) || StringUtil.isNullOrEmpty(newPass) 
			|| StringUtil.isNullOrEmpty(confirm))
		{
			chgPwdErrLabel.setText(TextHelper.get("msgEmptyPasswords"));
			return;
		}
			
		if (!newPass.equals(confirm))
		{
			chgPwdErrLabel.setText(TextHelper.get("msgPasswordMismatch"));
			return;
		}
		
		final CoreUserCredential userCredential = TaskManager.getInstance().getUserCredential();
		
		if (newPass.equals(userCredential.getPassword()))
		{
			chgPwdErrLabel.setText(TextHelper.get("msgPasswordSame"));
			return;
		}
		
		if (newPass.length() < 5)
		{
			chgPwdErrLabel.setText(TextHelper.get("msgPasswordTooShort"));
			return;
		}
		
		if (!userCredential.getPassword().equals(oldPass))
		{
			chgPwdErrLabel.setText(TextHelper.get("chgPwdOldPasswordErrMsg"));
			return;
		}
		
		// The update carries a UserInfo with only the password set, addressed by the current user
		// id.
		final UpdateUserInfoRequest request = new UpdateUserInfoRequest();
		request.setUser(userCredential.getUserId());
		final UserInfo info = new UserInfo();
		info.setPassword(newPass);
		request.setInfo(info);
		
		// OK and Cancel stay disabled while the request runs, so a second change cannot start
		// until the callback enables them again.
		passwordProgressInd.setVisible(true);
		chgPwdOkBtn.setDisable(true);
		chgPwdCancelBtn.setDisable(true);
		TaskManager.getInstance().dispatch(new ProxyTask(request)
		{
			@Override
			public void onCompleted(ServiceProxyResult result)
			{
				passwordProgressInd.setVisible(false);
				chgPwdOkBtn.setDisable(false);
				chgPwdCancelBtn.setDisable(false);
				
				// A null result is mapped to a fixed non-zero code, so it takes the failure
				// branch.
				final int status = (result == null ? 100007 : result.getStatus().intValue());
				if (status != 0)
				{
					logger.warn("Change password failed with status {}", StatusCode.toString(status));
					chgPwdErrLabel.setText(ResourceBundleManager.getInstance().getResourceBundleMessage("msgFailedToChangePassword"));
				}
				else
				{
					// Updating the in-memory credential matters because later password checks here
					// and in clearCertificates compare against it.
					TaskManager.getInstance().getUserCredential().setPassword(newPass);
					chgPwdErrLabel.setText(ResourceBundleManager.getInstance().getResourceBundleMessage("msgPasswordChanged"));
					oldPassword.clear();
					newPassword.clear();
					confirmPassword.clear();
				}		
			}
		});
	}
	
	/**
	 * The handler is set before the language change starts, and only a failure is reported, as a
	 * notification. Success shows no message.
	 */
	private void changeLanguage(LanguagePreference pref)
	{
		prefModel.setOnWorkCompleted((status) ->
		{
			if (status != 0)
			{
				ErrorDisplay.showNotification("unableToSetLanguage", StatusCode.toString(status));
			}
		});
		prefModel.setCurrentLanguage(pref);
	}
	
	/**
	 * With an update available the link is enabled and starts downloadClient. Otherwise it is
	 * disabled and given an empty action, which replaces any earlier download action.
	 */
	public void setVersionText()
	{
		if (versionUpdater.updateAvailable())
		{
			updateLink.setText(TextHelper.get("updateLinkNewVersionAvailable"));
			updateLink.setVisited(false);
			updateLink.setDisable(false);
			updateLink.setOnAction((ActionEvent actionEvent) ->
			{
				downloadClient();
			});
		}
		else
		{
			updateLink.setText(TextHelper.get("updateLinkOk"));
			updateLink.setDisable(true);
			updateLink.setOnAction((ActionEvent actionEvent) ->
			{
			});			
		}
	}
	
	/**
	 * Asks for a target folder with no owner window; cancelling returns null and nothing happens.
	 * The file is written as the updater's client name inside that folder on a new thread. The
	 * progress bar follows the download and is hidden on success or failure, and a failure also
	 * shows an alert.
	 */
	public void downloadClient()
	{
		logger.debug("download link triggered");
		DirectoryChooser directoryChooser = new DirectoryChooser();
		File selectedFolder = directoryChooser.showDialog(null);

		if (selectedFolder != null)
		{
			File file = new File(selectedFolder.getAbsolutePath() + "/" + versionUpdater.getClientName());
			
			fileDownload = new FileDownload(versionUpdater.getDownloadUrl(), file);
			Thread t = new Thread(fileDownload);
			t.start();
			
			downloadProgressBar.progressProperty().bind(fileDownload.progressProperty());
			downloadProgressBar.setVisible(true);
			
			fileDownload.setOnSucceeded((WorkerStateEvent event2) ->
			{
				downloadProgressBar.setVisible(false);
			});
			
			fileDownload.setOnFailed((WorkerStateEvent event2) ->
			{
				downloadProgressBar.setVisible(false);
				
				final Alert alert = new Alert(this, "errDownloadClient");
				alert.show();
			});
		}
	}
	
	/**
	 * Re-reads every localized string. Tooltips are rebuilt because each holds fixed text. The
	 * update link gets the same text setVersionText would choose but keeps its action. The
	 * sign-out label is rebuilt from the localized prefix plus the username, while initialize
	 * appended the username to the button's existing text.
	 */
	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale)
	{
		prefTab.setText(TextHelper.get("preference"));
		endpointsTab.setText(TextHelper.get("myEndpoints"));
		circlesTab.setText(TextHelper.get("myCircles"));
		tasksTab.setText(TextHelper.get("tasks"));
		passwordTab.setText(TextHelper.get("password"));
		dataPrivacyTab.setText(TextHelper.get("dataPrivacy"));
		
		if (versionUpdater.updateAvailable())
		{
			updateLink.setText(TextHelper.get("updateLinkNewVersionAvailable"));
		}
		else
		{
			updateLink.setText(TextHelper.get("updateLinkOk"));
		}
		
		languageLabel.setText(TextHelper.get("language"));
		copyrightLabel.setText(TextHelper.get("copyright"));
		homepageLink.setText(TextHelper.get("homepage"));
		watchVideo.setText(TextHelper.get("watchVideo"));
		quickStart.setText(TextHelper.get("quickStart"));
		faq.setText(TextHelper.get("faq"));
		feedback.setText(TextHelper.get("feedback"));
		privacyPolicy.setText(TextHelper.get("privacyPolicy"));
		
		myEndpointsLabel.setText(TextHelper.get("myEndpoints"));
		epRefreshBtn.setText(TextHelper.get("refresh"));
		epOkBtn.setText(TextHelper.get("ok"));
		myCirclesLabel.setText(TextHelper.get("myCircles"));
		cirRefreshBtn.setText(TextHelper.get("refresh"));
		cirOkBtn.setText(TextHelper.get("ok"));

		documentTransfersLabel.setText(TextHelper.get("documentTransfers"));
		
		changePasswordLabel.setText(TextHelper.get("changePassword"));
		oldPasswordLabel.setText(TextHelper.get("oldPassword"));
		newPasswordLabel.setText(TextHelper.get("newPassword"));
		confirmPasswordLabel.setText(TextHelper.get("confirmPassword"));
		chgPwdOkBtn.setText(TextHelper.get("ok"));
		chgPwdCancelBtn.setText(TextHelper.get("cancel"));
		
		upgradeBtn.setText(TextHelper.get("upgradeSvc"));
		
		dataPrivacyLabel.setText(TextHelper.get("dataPrivacy"));
		cloudUsageLabel.setText(TextHelper.get("cloudUsage"));
		cacheUsageLabel.setText(TextHelper.get("cacheUsage"));
		btnClearPasswords.setText(TextHelper.get("clearPass"));
		btnClearCertificates.setText(TextHelper.get("clearCert"));
		btnRefreshCloudUsage.setTooltip(new Tooltip(TextHelper.get("refresh")));
		btnRefreshCacheUsage.setTooltip(new Tooltip(TextHelper.get("refresh")));
		btnClearCache.setTooltip(new Tooltip(TextHelper.get("clearCache")));
		
		final String username = TaskManager.getInstance().getUserCredential().getUsername();
		signoutBtn.setText(TextHelper.get("signoutSvc") + ": " + username);
	}
}
