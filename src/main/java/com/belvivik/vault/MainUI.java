/*
 * Builds and runs the main application window: a toolbar with a search box, a folder tree beside a
 * sub folder view with a collapsible details pane, a reports area, and a task bar listing open
 * document windows. buildMainScene sets the user's locale first, then calls the build methods in a
 * fixed order, because later steps use widgets made by earlier ones. Folder navigation runs
 * through goToSubFolder, which keeps back and forward stacks and keeps the tree selection in step.
 * Proxy status listeners update the user info labels and the connection icon on the JavaFX thread.
 * Locale changes relabel the trees and are passed on to every sub folder held in history.
 */
package com.belvivik.vault;

import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthRequest;
import com.belvivik.cmpproxy.ws.proxy.util.CmpUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.proxy.ProxyStatus;
import com.belvivik.coreproxy.ws.proxy.event.ProxyStatusChangeListener;
import com.belvivik.coreproxy.ws.proxy.event.ProxyStatusEvent;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.BreadcrumbBar;
import com.belvivik.vault.controls.DocumentHistoryView;
import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.controls.MessageCtl;
import com.belvivik.vault.controls.SubFolderFactory;
import com.belvivik.vault.controls.TopExportedDocumentChart;
import com.belvivik.vault.controls.TopLoginUserChart;
import com.belvivik.vault.controls.TopSharedDocumentByUserChart;
import com.belvivik.vault.controls.TopViewedDocumentChart;
import com.belvivik.vault.controls.UsageChart;
import com.belvivik.vault.controls.UserActivityView;
import com.belvivik.vault.controls.WindowButtons;
import com.belvivik.vault.controls.WindowResizeButton;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.dialog.DialogHelper;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.LanguagePreference;
import com.belvivik.vault.model.UsersModel;
import com.belvivik.vault.search.SearchBox;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Stack;

import javafx.application.ConditionalFeature;
import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.DepthTest;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.PerspectiveCamera;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Separator;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextInputControl;
import javafx.scene.control.ToolBar;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.effect.BoxBlur;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Central controller for the main window; it also receives locale change callbacks from
 * ResourceBundleManager and supplies the DialogHelper whose layer is stacked over the whole scene.
 */
public class MainUI implements LocaleChangeListener, DialogSource {
	
	private static final long serialVersionUID = 1L;
	private static final Logger logger = LogManager.getLogger(MainUI.class);
	
	/**
	 * Initial scene size in pixels; the same values are passed to WindowResizeButton.
	 */
	public final int DEFAULT_STAGE_WIDTH = 1020;
	public final int DEFAULT_STAGE_HEIGHT = 700;
	
	public Stage stage;
	
	private Scene mainScene;
	/**
	 * Outermost StackPane of the scene, holding mainRoot underneath the dialog layer.
	 */
	private Region _rootNode;
	
    private BorderPane mainRoot;
    private ToolBar toolBar;
    private SplitPane subFolderSplitPane;
	public BorderPane leftSubFolderPane;
	private BorderPane rightSubFolderPane;
    
	private ToolBar rootFolderToolBar;
	private TreeView<String> rootFoldersTree;
	private final TreeItem<String> rootItem = new TreeItem<>("root");
	
	/**
	 * Guards the root tree selection listener and rootFolderSelectionListenerEnabled, so a
	 * programmatic selection from updateRootFolderTree cannot start a second navigation.
	 */
	private final Object rootFolderLocker = new Object ();
	private boolean rootFolderSelectionListenerEnabled = true;
    
	private SubFolder currentSubFolder = null;
    
	private BreadcrumbBar breadcrumbBar;

	/**
	 * Back stack: sub folders left through normal navigation; back() pops from here and pushes the
	 * current folder onto forwardHistory.
	 */
	private Stack<SubFolder> history = new Stack<SubFolder> ();
    /**
     * Forward stack: filled only by back(), and emptied whenever goToSubFolder records a new
     * history entry.
     */
    private Stack<SubFolder> forwardHistory = new Stack<SubFolder> ();

    private WindowResizeButton windowResizeButton;
    
	/**
	 * True only while back() or forward() runs, so code reached from goToSubFolder can tell the
	 * navigation came from a history button.
	 */
	public boolean fromForwardOrBackButton = false;
	
	private ToolBar subFolderToolBar;
	private ToolBar taskBar;
	private ImageView connectionStatus;
	private HBox openFiles = new HBox ();
	/**
	 * Maps each open DocumentView to its task bar button; the buttons also sit in openFiles, and
	 * both must be updated together.
	 */
	private Map<DocumentView, Button> openDocumentViews = new HashMap<>();
	/**
	 * Window buttons shown in the main toolbar
	 */
	private WindowButtons windowButtons;

	private SplitPane splitPane;
	private BorderPane leftSplitPane;
	private BorderPane rightSplitPane;
	private DocumentDetails documentDetailsTabPane;
	private SearchBox searchBox;
	
	private final Node myDocumentIcon = ResourceHelper.getImageView(DocumentFactory.FOLDER_SMALL_ICON_PATH);
	private final Node inboxIcon = ResourceHelper.getImageView(DocumentFactory.FOLDER_INBOX_ICON_PATH);
	private final Node outboxIcon = ResourceHelper.getImageView(DocumentFactory.FOLDER_OUTBOX_ICON_PATH);
	private final Node searchIcon = ResourceHelper.getImageView(DocumentFactory.SEARCH_ICON_PATH);
	
	private TreeItem<String> myDocumentsItem;
	private TreeItem<String> inboxItem;
	private TreeItem<String> outboxItem;

	public TreeItem<String> searchItem;
	
	/**
	 * Set while a report is being swapped in, so the reports tree listener ignores selection
	 * events raised during the swap.
	 */
	private boolean changingReport = false;
	private SplitPane reportsSplitPane;
	private BorderPane reportsLeftSplitPane;
	private BorderPane reportsRightSplitPane;
	private TreeView<String> reportsTree;
	private final TreeItem<String> rootReportsItem = new TreeItem<>("root");
	private final Node report1Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);
	
	private final Node report2Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);
	private final Node report3Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);
	private final Node report4Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);
	private final Node report5Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);
	private final Node report6Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);
	private final Node report7Icon = ResourceHelper.getImageView(DocumentFactory.CHART_ICON_PATH);

	private TreeItem<String> report1;
	private TreeItem<String> report2;
	private TreeItem<String> report3;
	private TreeItem<String> report4;
	private TreeItem<String> report5;
	private TreeItem<String> report6;
	private TreeItem<String> report7;

	private VBox userInfoPane;
	private Label fullname;
	private Label sysinfo;
	private MessageCtl notifyBar;
	
	private final Object reportLock = new Object ();
	private Locale userLocale;
	
    private final VBox bottomPane = new VBox ();
    private final Object historyLock = new Object ();
	
	/**
	 * Drives the connection status icon; true when the proxy status is ONLINE.
	 */
	private final SimpleBooleanProperty isLoggedIn = new SimpleBooleanProperty();
	
	private DialogHelper dialogHelper = new DialogHelper ();
    private final DocumentHelper documentHelper = new DocumentHelper ();
    private final UsersModel usersModel = new UsersModel ();
    
    /**
     * Divider position used when the sub folder details pane opens; the float literal is widened
     * to about 0.550000012 as a double, which puts the divider near 55 percent of the width.
     */
    public double defaultSplitPanePosition = 0.55f;
	
	private Stage helpStage = null;
	private Stage settingsStage = null;
	
    private UserActivityView userActivityView = new UserActivityView ();
    private DocumentHistoryView documentHistoryView = new DocumentHistoryView ();
    private TopLoginUserChart topLoginUserChart = new TopLoginUserChart ();
    private TopViewedDocumentChart topViewedDocumentChart = new TopViewedDocumentChart ();
    private UsageChart usageChart = new UsageChart ();
    private TopSharedDocumentByUserChart topSharedDocumentByUserChart = new TopSharedDocumentByUserChart ();
    private TopExportedDocumentChart topExportedDocumentChart = new TopExportedDocumentChart ();
    
    /**
     * Initialised while report1 is still null, so currentReport starts as null and the first
     * goToReport call always proceeds.
     */
    private TreeItem<String> currentReport = report1;
	
	/**
	 * Returns the instance held by Vault rather than keeping a static reference here.
	 */
	public static MainUI getInstance(){
		return Vault.getUI();
	}
    
    public Button getCloseBtn() {
    	return this.windowButtons.getCloseBtn();
    }
    
    public SubFolder getCurrentSubFolder() {
    	return this.currentSubFolder;
    }
    
    @Override
    public DialogHelper getDialogHelper() {
    	return this.dialogHelper;
    }
    public void setDialogHelper(DialogHelper dialogHelper) {
    	this.dialogHelper = dialogHelper;
    }
    
    public void setBreadcrumbBarPath(String path) {
    	this.breadcrumbBar.setPath (path);
    }
    
    public BreadcrumbBar getBreadcrumbBarPath() {
    	return this.breadcrumbBar;
    }
    
    /**
     * Reads the root folder type from the breadcrumb bar, so it reflects the breadcrumb's current
     * path.
     */
    public FolderType getRootFolderType() {
    	return this.breadcrumbBar.getRootFolderType ();
    }
    
    /**
     * Builds the whole scene for the given stage and returns it. The locale must be set before any
     * build method runs, because the tree labels and the title are read through TextHelper. The
     * build order also matters: buildSubFolderToolBar creates the breadcrumb bar and
     * buildRootFoldersTree creates the tree items, and buildSplitPane needs both when it navigates
     * to My Documents.
     */
    public Scene buildMainScene(Stage stage) {
    	
    	stage.setTitle (TextHelper.get ("appTitle"));
    	this.stage = stage;
    
    	//load userLocale, set to ResourceBundleManager
		CoreUserCredential credential = TaskManager.getInstance ().getUserCredential ();
		// The locale comes from the user's profile language when LanguagePreference knows it; a
		// missing credential, profile, language or unknown language falls back to the JVM default
		// locale.
		if (credential != null) {
			if (credential.getProfile () != null && credential.getProfile ().getLanguage () != null) {
				LanguagePreference pref = LanguagePreference.forLanguage (credential.getProfile ().getLanguage ());
				if (pref != null) {
					this.userLocale = pref.getLocale ();
				}
			}
		}
		if (this.userLocale == null) {
			this.userLocale = Locale.getDefault ();
			logger.debug ("System locale is:{}", this.userLocale);
		}
		logger.trace ("In init(), before ResourceBundleManager.getInstance().setActiveLocale().  userLocale is:{}", this.userLocale);
    	ResourceBundleManager.getInstance ().setActiveLocale (this.userLocale);
    	// Registers this object for localeChanged callbacks, which relabel tree items and sub
    	// folders later.
    	ResourceBundleManager.getInstance ().addListener (this);  

	StackPane pane = new StackPane ();
	this._rootNode = pane;

    this.windowResizeButton = new WindowResizeButton(stage, DEFAULT_STAGE_WIDTH, DEFAULT_STAGE_HEIGHT);
        // Overrides layoutChildren to pin the resize button to the bottom right corner after
        // normal layout.
        this.mainRoot = new BorderPane (){
            @Override
            protected void layoutChildren ()
            {
                super.layoutChildren ();

            // move the resize button to the bottom right corner
                windowResizeButton.autosize ();
                // With a 1020 by 700 root and a 20 pixel button, layout X is 1000 and layout Y is
                // 680, so the button sits flush in the corner.
                windowResizeButton.setLayoutX (getWidth () - windowResizeButton.getLayoutBounds ().getWidth ());
                windowResizeButton.setLayoutY (getHeight () - windowResizeButton.getLayoutBounds ().getHeight ());

            }
        };
        this.mainRoot.getStyleClass ().add ("application");
    	this.mainRoot.setId ("root");
    	
    	// Depth testing is turned off on the 2D root so a 3D-capable scene keeps drawing its
    	// children in list order.
    	pane.setDepthTest (DepthTest.DISABLE);
    	pane.getChildren ().add (this.mainRoot);

    	// enable 3d scene with camera
		final boolean enabled3dScene;

            // A depth buffer and perspective camera are requested only when the platform reports
            // SCENE3D support; otherwise a plain 2D scene is built.
            enabled3dScene = Platform.isSupported(ConditionalFeature.SCENE3D);

            mainScene = new Scene(pane, DEFAULT_STAGE_WIDTH, DEFAULT_STAGE_HEIGHT, enabled3dScene);
            if (enabled3dScene) {

                mainScene.setCamera(new PerspectiveCamera());
            }


    	// prepare stylesheet
        ResourceHelper.setStylesheets (mainScene, "Kryptos.css", "Dialog.css");


    	// add dialog layer
    	pane.getChildren ().add (this.dialogHelper.getContent ());
    	
    	// create notification bar
    	this.notifyBar = new MessageCtl ();
    	// Lets the notification bar take extra vertical space in bottomPane, above the fixed
    	// height task bar.
    	VBox.setVgrow (this.notifyBar, Priority.ALWAYS);
    	
    	// init gui
    	buildMainToolBar (stage);
        // These calls must run before buildSplitPane, which puts the root toolbar, the tree and
        // the sub folder toolbar into its panes.
        buildRootFolderToolBar ();
        buildRootFoldersTree ();
        buildSubFolderToolBar ();
        
    	buildUserInfoPane ();
    	buildSplitPane ();
    	buildTaskBar ();
        
        
        // load users data
        this.usersModel.load ();
        
        // The documents split pane is the default center; showReports and showMain swap the center
        // later.
        this.mainRoot.setTop (this.toolBar);
        this.mainRoot.setCenter(this.splitPane);
        
        this.bottomPane.getChildren ().addAll (this.notifyBar, this.taskBar);
        
        this.mainRoot.setBottom (bottomPane);
		// Unmanaged, so the BorderPane layout ignores the button and only the layoutChildren
		// override places it.
		this.windowResizeButton.setManaged (false);
		this.mainRoot.getChildren ().add (this.windowResizeButton);
		
        this.setupShortcutKeys (stage);
		
		// The window close request is consumed and passed to close(false), so open documents
		// trigger a confirmation instead of the window closing at once.
		stage.setOnCloseRequest((WindowEvent we) -> {
			we.consume ();
			close (false);
    	});

        return this.mainScene;
        
    }
	
	/**
	 * Installs a key filter on the stage, so shortcuts are seen before any focused control. The
	 * order of checks matters: blocked keys first, Escape next, then nothing else while a dialog
	 * is showing. Shortcut means Ctrl on Windows and Linux and Command on macOS.
	 */
	private void setupShortcutKeys(Stage stage) {
    	if (stage == null) {
    		return;
    	}
    	stage.addEventFilter (KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent> () {
            @Override
            public void handle (KeyEvent event)
            {
            	// consume special key events
                if ((event.getCode() == KeyCode.F4 && event.isAltDown()) || (event.getCode() == KeyCode.Q && event.isMetaDown()) || (event.getCode() == KeyCode.W && event.isControlDown())) {
				    // Alt+F4, Command+Q and Ctrl+W are consumed here, so no node in the scene
				    // receives them.
				    event.consume();
				    return;
				}

				// Escape hides the current dialog and is always consumed, whether or not a dialog
				// is showing.
				if (event.getCode() == KeyCode.ESCAPE) {
					getDialogHelper().hide();
                    event.consume();
					return;
				}

				// While a dialog is in front, the remaining shortcuts are left alone, so they
				// reach the dialog's own controls.
				if (getDialogHelper ().hasDialog ()) {
					// don't process following key event in the case of a dialog is in front
					return;
				}
				
				// text editing keys belong to a focused text input
				final boolean textFocused = event.getTarget () instanceof TextInputControl;
				
				// shortcut for Copy
				if (!textFocused && event.getCode() == KeyCode.C && event.isShortcutDown ()) {
					
					// Copy and paste apply only when focus is not in a text input, so text fields
					// keep their own Ctrl+C and Ctrl+V.
					documentHelper.copyDocuments ();
 					
					event.consume ();
				}
				
				// shortcut for Paste
				else if (!textFocused && event.getCode() == KeyCode.V && event.isShortcutDown ()) {
					documentHelper.pasteDocuments ();
					event.consume ();
				}
				
				// Browser Reload, shortcut for Refresh SubFolder
			    else if (event.getCode() == KeyCode.F5 || (event.getCode() == KeyCode.R && event.isShortcutDown ())) {
			    	// F5 and Shortcut+R refresh the current sub folder even when a text field has
			    	// focus.
			    	getCurrentSubFolder ().refreshGUI ();
			    	event.consume ();
			    }
				
				// shortcut for Contextual Menu of the single selected item
				else if (!textFocused && event.getCode() == KeyCode.SPACE) {
					// Space opens the context menu only when exactly one document is selected;
					// with zero or several selected the key is still consumed and nothing is
					// shown.
					SubFolder subFolder = MainUI.this.getCurrentSubFolder ();
					if (subFolder.getSelectionSize () == 1) {
						final Document document = subFolder.getSelectedDocuments ().get (0);
						// The node is looked up through the folder model; when none is found no
						// menu is shown.
						DocumentNode node = MainUI.this.getCurrentSubFolder ().getModel ().getDocumentNode (document);
						if (node != null) {
							ContextMenu menu = node.getContextMenu ();
							// The menu is configured for this folder and document before it is
							// shown under the node.
							ContextMenuHelper.getInstance ().ConfigureContextMenu (menu, subFolder, document);
							menu.show ((Node) node, Side.BOTTOM, 0, 0);
						}
					}
                    event.consume ();
				}
				
				// shortcut for Delete
				else if (!textFocused && (event.getCode() == KeyCode.DELETE || (event.getCode() == KeyCode.BACK_SPACE && event.isShortcutDown ()))) {
					// Delete, or Shortcut+Backspace, deletes the selection of the current sub
					// folder, but not while a text input has focus.
					documentHelper.deleteSelectedDocuments (MainUI.this.getCurrentSubFolder ());
				    event.consume ();
				}
				
				// shortcut for New Folder
				else if (event.getCode() == KeyCode.N && event.isShortcutDown ()) {
					// Shortcut+N creates a folder even when a text input has focus.
					documentHelper.createFolder ();
					event.consume ();
				}
                
            }
        });
    }
	
	/**
	 * Builds the main toolbar once; a second call returns early because toolBar is already set.
	 */
	private void buildMainToolBar(Stage stage) {
		
		if(this.toolBar != null) {
			return;
		}
		
		this.toolBar = new ToolBar ();
		this.toolBar.setId ("mainToolBar");
		
		ImageView company = ResourceHelper.getImageView ("Logo3DSmall.png");
		
		HBox.setMargin (company, new Insets (0, 0, 0, 5));
		this.toolBar.getItems ().add (company);
		
		// region for pushing the search box to the right side
		Region region1 = new Region ();
		// Two growing regions share the free width, which pushes the search box and window buttons
		// to the right end.
		HBox.setHgrow (region1, Priority.ALWAYS);
		this.toolBar.getItems ().add (region1);
		
		Region region2 = new Region();
		HBox.setHgrow(region2, Priority.ALWAYS);
		this.toolBar.getItems ().add (region2);
		
		
		this.searchBox = new SearchBox ();
		HBox.setMargin (searchBox, new Insets (0, 5, 0, 0));
		this.toolBar.getItems ().add (searchBox);
		
		
		// Pref, min and max are all 33, so the toolbar height stays fixed.
		this.toolBar.setPrefHeight (33);
		this.toolBar.setMinHeight (33);
		this.toolBar.setMaxHeight (33);
		GridPane.setConstraints (this.toolBar, 0, 0);
		
		// window buttons
		this.windowButtons = WindowButtons.getInstance (stage, toolBar);
		// The window buttons' close action goes through close(false), the same path as the stage
		// close request, so open documents are confirmed first.
		this.windowButtons.setOnClose ((event) -> {
			// close is handled in MainUI
			close (false);
    	});
		this.toolBar.getItems ().add (this.windowButtons);
	}
	
	/**
	 * Builds the left toolbar once, with back, forward, sort and reload buttons.
	 */
	private void buildRootFolderToolBar() {
		
		if (this.rootFolderToolBar !=null) {
			return;
		}
		// Whenever this toolbar relayouts, its current height is copied to subFolderToolBar's
		// preferred height, so the left and right top bars line up.
		this.rootFolderToolBar = new ToolBar () {
			@Override public void requestLayout () {
                super.requestLayout ();

                // hack to make all top panels to have the same height
                if (subFolderToolBar !=null && (getHeight () != subFolderToolBar.prefHeight (-1))) {
                	subFolderToolBar.setPrefHeight (getHeight ());
                }
            }
		};
		this.rootFolderToolBar.setId("rootFolder-toolbar");
		
		// to match height with subFolderToolBar
    	this.rootFolderToolBar.setMinHeight (29);
		// Minimum height 29 is a pixel above subFolderToolBar's 28, and the requestLayout override
		// then copies the actual height across.
		this.rootFolderToolBar.setMaxWidth (Double.MAX_VALUE);
    	
		Button backBtn = new Button ();
		backBtn.setGraphic (ResourceHelper.getImageView ("back.png"));
		backBtn.setOnAction ((ActionEvent actionEvent) -> {
			back ();
		});
		
		Button forwardBtn = new Button ();
		forwardBtn.setGraphic (ResourceHelper.getImageView ("forward.png"));
		forwardBtn.setOnAction ((ActionEvent actionEvent) -> {
			forward ();
		});
		
		Button sortButton = new Button ();
		sortButton.setGraphic (ResourceHelper.getImageView ("sort.png"));
		final ContextMenu sortMenuPopup = ContextMenuHelper.getInstance ().getSortMenu ();
		sortButton.setContextMenu (sortMenuPopup);
		// The sort menu is shown below the button on a normal click, and is also attached as the
		// button's context menu.
		sortButton.setOnAction ((ActionEvent ae) -> {
			sortMenuPopup.show (sortButton, Side.BOTTOM, 0, 0);
		});
		
		Button reloadBtn = new Button ();
		reloadBtn.setGraphic (ResourceHelper.getImageView ("reload_20.png"));
		reloadBtn.setOnAction ((ActionEvent actionEvent) -> {
			reload ();
		});
		
		this.rootFolderToolBar.getItems ().addAll (backBtn, forwardBtn, sortButton, reloadBtn);
	}
	
	/**
	 * Builds the two labels for the user's name and login, and keeps them current through a proxy
	 * status listener.
	 */
	private void buildUserInfoPane() {
		this.userInfoPane = new VBox ();
        
        this.fullname = new Label ("");
        this.sysinfo = new Label ("");
        
        this.userInfoPane.setId ("userInfo");
        this.fullname.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
        this.sysinfo.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);

        this.userInfoPane.getChildren ().addAll (this.fullname, this.sysinfo);
		
		// listen to proxy status changes
		
		TaskManager.getInstance ().getProxyManager ().addProxyStatusChangeListener (new ProxyStatusChangeListener () {
			
			@Override
			public void onProxyStatusChange(ProxyStatusEvent evt) {
				// The label update is posted with Platform.runLater, so it runs on the JavaFX
				// application thread whichever thread fires the status event.
				Platform.runLater (() -> MainUI.this.updateUserInfoPane ());
			}
			
		});
		
		// Fills the labels once at build time, before any status event arrives.
		updateUserInfoPane ();
		
	}

	/**
	 * Fills the name and login labels from the current credential. With no credential both labels
	 * and their tooltips are cleared.
	 */
	private void updateUserInfoPane() {
		
		CoreUserCredential userCredential = TaskManager.getInstance ().getUserCredential ();
		
		if (userCredential == null) {
			this.fullname.setText ("");
			this.fullname.setTooltip (null);
			this.sysinfo.setText ("");
			this.sysinfo.setTooltip (null);
			return;
		}

		// get sys info
		if ("cmp".equals(SettingsManager.getInstance().getLoginType())) {
			// for CMP users, show gateway and system id in the tooltip
			CmpAuthRequest auth = CmpUtil.getCmpCredential (userCredential);
			// Under the cmp login type the label shows only the username, and the tooltip adds
			// gateway and system id as gateway:systemId:username; when no cmp credential is found
			// the labels are left as they were.
			if (auth != null) {
				String sysinfoText = auth.getGateway () + ":" + auth.getSystemId () + ":" + userCredential.getUsername ();
				this.sysinfo.setText ((userCredential.getUsername ()));
				this.sysinfo.setTooltip (new Tooltip (sysinfoText));
			}
		} else {
			// otherwise display the login name
			this.sysinfo.setText (userCredential.getUsername ());
			this.sysinfo.setTooltip (new Tooltip (userCredential.getUsername ()));
		}
        // get displayed name
		UserProfileInfo profile = userCredential.getProfile ();
		// The shown name is the first name, or the last name when the first name is null or empty;
		// for example, an empty first name and a present last name shows the last name. The full
		// name goes into the tooltip.
		String firstname = profile == null ? null : profile.getFirstName ();
		if (StringUtil.isNullOrEmpty (firstname)) {
			firstname = profile == null ? null : profile.getLastName ();
		}
		String displayedName = profile == null ? null : profile.getFullName ();
		// With no profile, or with both names empty, the name label is blanked.
		if (StringUtil.isNullOrEmpty (firstname)) {
			this.fullname.setText ("");
		} else {
			this.fullname.setText (firstname);
			this.fullname.setTooltip (new Tooltip (displayedName));
		}
		
	}
	
	/**
	 * Builds the root folder tree once, with My Documents, Inbox, Outbox and Search under a hidden
	 * root, and wires selection to navigation.
	 */
	private void buildRootFoldersTree() {
		if (this.rootFoldersTree != null) {
			return;
		}
		
		MainUI.this.rootItem.setExpanded (true);    	
    	
    	this.myDocumentsItem = new TreeItem<String> (TextHelper.get ("titleMyDocuments"), this.myDocumentIcon);
    	this.inboxItem = new TreeItem<String> (TextHelper.get ("titleInbox"), this.inboxIcon);
    	this.outboxItem = new TreeItem<String> (TextHelper.get ("titleOutbox"), this.outboxIcon);
    	this.searchItem = new TreeItem<String> (TextHelper.get ("titleSearch"), this.searchIcon);
    	
    	this.rootItem.getChildren().add (this.myDocumentsItem);
    	this.rootItem.getChildren().add (this.inboxItem);
    	this.rootItem.getChildren().add (this.outboxItem);
    	this.rootItem.getChildren().add (this.searchItem);
    	
    	this.rootFoldersTree = new TreeView<> (this.rootItem);
    	this.rootFoldersTree.setId ("rootFolder-tree");
    	this.rootFoldersTree.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
    	this.rootFoldersTree.setShowRoot (false);
    	this.rootFoldersTree.setEditable (false);
    	
    	this.rootFoldersTree.getSelectionModel ().setSelectionMode (SelectionMode.SINGLE);
    	
    	// A user selection navigates to the chosen root folder; the flag check skips selections
    	// made by updateRootFolderTree, which would otherwise start a second goToSubFolder call.
    	this.rootFoldersTree.getSelectionModel ().selectedItemProperty ().addListener (((ChangeListener<TreeItem>) (ov, oldItem, newItem) -> {
    		synchronized (MainUI.this.rootFolderLocker) {
	    		if (this.rootFolderSelectionListenerEnabled) {
			    	logger.debug ("Root Tree item selected:{}->{}", oldItem, newItem);
			    		
			    	if (newItem != this.rootItem) {
			    		goToSubFolder ((TreeItem)newItem);
			    	}
	    		}
    		}
        }));
	}
	
	/**
	 * Selects the tree item for a folder type without starting navigation. Types outside the four
	 * cases leave selectedItem null and change nothing.
	 */
	private void updateRootFolderTree(FolderType type) {
		synchronized (this.rootFolderLocker) {
			TreeItem<String> selectedItem = null;

			switch(type) {
				case Document :
					selectedItem = this.myDocumentsItem;
					break;
				case Inbox :
					selectedItem = this.inboxItem;
					break;
				case Outbox :
					selectedItem = this.outboxItem;
					break;
				case Search :
					selectedItem = this.searchItem;

					break;
			}
			
			final TreeItem<String> currentSelectedItem = (TreeItem<String>)this.rootFoldersTree.getSelectionModel ().getSelectedItem ();
					
			// The listener is turned off only around select() and only when the selection actually
			// changes. select() fires the listener on this thread, and the synchronized block can
			// be re-entered by the same thread.
			if (selectedItem!=null && selectedItem != currentSelectedItem) {

				this.rootFolderSelectionListenerEnabled = false;
				this.rootFoldersTree.getSelectionModel ().select (selectedItem);
				this.rootFolderSelectionListenerEnabled = true;
			}
		}
	}
	
	/**
	 * Builds the right toolbar once, holding the breadcrumb bar with help and settings buttons
	 * pushed to the right.
	 */
	private void buildSubFolderToolBar() {
		
		if (this.subFolderToolBar != null) {
			return;
		}
		this.subFolderToolBar = new ToolBar();
		this.subFolderToolBar.setId ("subFolder-toolbar");
		
    	this.subFolderToolBar.setMinHeight (28);
		// Double.NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the toolbar may widen freely but
		// its height is capped at its preferred value.
		this.subFolderToolBar.setMaxSize (Double.MAX_VALUE, Double.NEGATIVE_INFINITY);
		
		this.breadcrumbBar = BreadcrumbBar.getInstance();
		this.subFolderToolBar.getItems ().add (this.breadcrumbBar);
		
		Region region = new Region ();
		HBox.setHgrow (region, Priority.ALWAYS);
		
		Button helpButton = new Button();
        helpButton.setId("helpButton");
        ResourceHelper.setButtonImage(helpButton, "HelpIcon.png", null);
		helpButton.setOnAction((ActionEvent event) -> {
			toggleHelp ();
		});

        helpButton.setMaxHeight (Double.MAX_VALUE);


        Region region1 = new Region();
		
		Button settingsButton = new Button();

		settingsButton.setId("SettingsButton");
        ResourceHelper.setButtonImage (settingsButton, "Setting-small.png", null);
		settingsButton.setOnAction((ActionEvent event) -> {
			toggleSettings ();
		});

        settingsButton.setMaxHeight (Double.MAX_VALUE);
		

		this.subFolderToolBar.getItems ().addAll (region, helpButton, region1, settingsButton);
	}
	
	/**
	 * Resets the window's document state: every open document window is closed, then each sub
	 * folder in the forward stack, the back stack and the current view is cleared and dropped.
	 */
	public synchronized void clear() {
		
		logger.debug ("Clearing main UI.");
		
		// close all opened documents
		
		DocumentView [] docViews = openDocumentViews.keySet ().toArray (new DocumentView[0]);
		// The keys are copied into an array first, so the loop is unaffected if closing a view
		// removes its own entry from the map.
		for (DocumentView view : docViews) {
			view.close ();
		}
		openDocumentViews.clear ();
		logger.debug ("Open documents cleared.");
		
		// clear sub folders kept in history
		Iterator<SubFolder> iter = forwardHistory.iterator ();
		while (iter.hasNext ()) {
			SubFolder subF = iter.next ();
			subF.clear ();
		}
		this.forwardHistory.clear ();
		
		iter = this.history.iterator ();
		while (iter.hasNext ()) {
			SubFolder subF = iter.next ();
			subF.clear ();
		}
		this.history.clear ();
		logger.debug ("Sub folders cleared.");
		
		// clear current sub folder view
		if (this.currentSubFolder != null) {
			this.currentSubFolder.clear ();
			this.currentSubFolder = null;
		}
		logger.debug ("Current sub folder cleared.");
		
	}
	
	/**
	 * Closes straight away when no documents are open; otherwise doClose runs only after the user
	 * confirms, and cancelling leaves everything open. forLogin selects between returning to login
	 * and exiting.
	 */
	public synchronized void close(boolean forLogin) {
		logger.debug ("openStages size: {}", openDocumentViews.size ());
		
		if (openDocumentViews.size () > 0) {
			Confirm confirm = new Confirm ("promptLogoutTitle", "confirmLogout");
			confirm.setOnOk ((evt) -> {
				doClose (forLogin);
			});
			confirm.show ();
		} else {
			
			doClose (forLogin);
		}
    	
    }
	
	private void doClose(boolean forLogin) {

		// For a return to login the main window is swapped for the login window before
		// closeApplication(true) is called.
		if(forLogin) {
			Vault.getInstance ().switchWindow (Vault.WindowType.MAIN, Vault.WindowType.LOGIN);
			Vault.getInstance ().closeApplication (true);
		} else {
			Vault.getInstance ().closeApplication ();
		}
	}
	
	public MessageCtl getNotifyBar() {
		return this.notifyBar;
	}
	
	/**
	 * Builds the documents area once: the root toolbar over the tree on the left, and the sub
	 * folder toolbar over a second split pane of file view and details on the right.
	 */
	private void buildSplitPane() {
		
		if (this.leftSplitPane != null || this.rightSplitPane!=null || this.splitPane !=null) {
			return;
		}
		
		this.leftSplitPane = new BorderPane ();
		
		this.leftSplitPane.setTop (this.rootFolderToolBar);
		this.leftSplitPane.setCenter (this.rootFoldersTree);
		
		// for show/hide folder details, so user can collapse it to give more space to files view
		this.subFolderSplitPane = new SplitPane ();
		this.leftSubFolderPane = new BorderPane ();
		
		// The first navigation to My Documents runs after leftSubFolderPane exists, because
		// goToSubFolder places the folder view into it and sets the breadcrumb path.
		if (this.currentSubFolder ==null) {
			// by default go to MyDocument folder sub folder view
			goToSubFolder (this.myDocumentsItem);
		}
		
		this.rightSubFolderPane = new BorderPane ();
		this.documentDetailsTabPane = DocumentDetails.getInstance ();
		this.rightSubFolderPane.setCenter (this.documentDetailsTabPane);

		this.subFolderSplitPane.setId ("subFolder-area");
		this.subFolderSplitPane.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
		
		GridPane.setConstraints (subFolderSplitPane, 0, 1);
        
		logger.debug ("init leftSubFolderPane:{} rightSubFolderPane:{}", this.leftSubFolderPane, this.rightSubFolderPane);
		this.subFolderSplitPane.getItems ().addAll (this.leftSubFolderPane, this.rightSubFolderPane);
		
		// Runs after the two panes are added, so the divider exists and the details pane starts
		// collapsed.
		closeSplitPane ();
    	
		this.rightSplitPane = new BorderPane ();
		this.rightSplitPane.setTop (this.subFolderToolBar);
		this.rightSplitPane.setCenter (this.subFolderSplitPane);
		
		this.splitPane = new SplitPane ();
		this.splitPane.setId ("subFolder-splitpane");
		
		this.splitPane.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
    	
    	GridPane.setConstraints (this.splitPane, 0, 1);
		
		
		this.splitPane.getItems ().addAll (this.leftSplitPane, this.rightSplitPane);
		
		// The tree side gets 18 percent of the width, about 184 of 1020 pixels.
		this.splitPane.setDividerPosition (0, 0.18);
	}
	
	/**
	 * Opens the details pane by moving the divider to defaultSplitPanePosition; before the split
	 * pane is built this does nothing.
	 */
	public void openSplitPane() {
		logger.debug ("open SplitPane");
		if (this.subFolderSplitPane != null) {
			this.subFolderSplitPane.setDividerPosition (0, this.defaultSplitPanePosition);
		}
	}
	
	/**
	 * Collapses the details pane by pushing the divider to position 1, the right edge.
	 */
	public void closeSplitPane() {
		logger.debug ("close SplitPane");
		if (this.subFolderSplitPane != null) {
			this.subFolderSplitPane.setDividerPosition (0, 1);
		}
	}
	
	/**
	 * Treats any divider position other than exactly 1 as open; returns false before the split
	 * pane exists.
	 */
	public boolean isSplitPaneOpen() {
		if (this.subFolderSplitPane != null) {
			double[] positions = this.subFolderSplitPane.getDividerPositions ();
			return (positions[0] != 1);
		}
		return false;
	}
	
	public TreeView<String> getRootFoldersTree() {
		return this.rootFoldersTree;
	}
	
	/**
	 * Builds the bottom task bar once: documents and reports buttons, the open document buttons,
	 * and the connection icon on the right.
	 */
	private void buildTaskBar() {
		
		if (this.taskBar != null) {
			return;
		}
		
		this.taskBar = new ToolBar();
		this.taskBar.setId ("task-toolbar");
		
		// Height is capped at its preferred value (USE_PREF_SIZE), and pref and max are both 48.
		this.taskBar.setMaxSize (Double.MAX_VALUE, Double.NEGATIVE_INFINITY);
		this.taskBar.setPrefHeight (48);
		this.taskBar.setMaxHeight (48);
		
		Button docBtn = new Button();
		
		docBtn.setId("DocumentsButton");
        ResourceHelper.setButtonImage (docBtn, "Documents.png", "Documents-mo.png");
        docBtn.setOnAction(new EventHandler<ActionEvent>() {
        	
            @Override
            public void handle(ActionEvent event) {
            	MainUI.this.showMain(event);
            }
        });

		
		Button reportsBtn = new Button();
		reportsBtn.setId("ReportsButton");
        ResourceHelper.setButtonImage (reportsBtn, "report.png", "report-mo.png");
        reportsBtn.setOnAction(new EventHandler<ActionEvent>() {
        	
            @Override
            public void handle(ActionEvent event) {
            	logger.debug ("before load reports");
            	MainUI.this.showReports(event);
            }
        });
        
		Region region = new Region ();
		HBox.setHgrow (region, Priority.ALWAYS);
		
		this.connectionStatus = ResourceHelper.getImageView ("online.png");
		this.connectionStatus.setId ("connectionStatus");
		
		this.isLoggedIn.addListener (new ChangeListener<Boolean> () {
			
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
				// true shows the online icon and false shows the offline icon.
				String iconName = (newValue == Boolean.TRUE) ? "online.png" : "offline.png";
				MainUI.this.connectionStatus.setImage (ResourceHelper.getImage (iconName));
				
			}
			
		});

		this.taskBar.getItems ().addAll (docBtn, new Separator (), reportsBtn, new Separator (), this.openFiles, region, this.connectionStatus);
		
		// set status of connectionStatus
		
		boolean status = (TaskManager.getInstance ().getProxyManager ().getStatus () == ProxyStatus.ONLINE);
		// The initial status is read once from the proxy manager; later changes arrive through the
		// listener below.
		this.isLoggedIn.setValue (status);
		
		TaskManager.getInstance ().getProxyManager ().addProxyStatusChangeListener (new ProxyStatusChangeListener () {
			@Override
            public void onProxyStatusChange (ProxyStatusEvent event)
            {
                if (event == null) return;
                if (event instanceof ProxyStatusEvent) {
                	ProxyStatusEvent statusEvent = (ProxyStatusEvent)event;
                	logger.trace ("Proxy status changed to {}", statusEvent.getNewStatus ());
                	// The property is set inside Platform.runLater, so the icon listener always
                	// runs on the JavaFX application thread.
                	Platform.runLater (() -> isLoggedIn.setValue (statusEvent.getNewStatus () == ProxyStatus.ONLINE));
                }
                
            }
		});
	}
	
	public boolean isLoggedIn() {
		return this.isLoggedIn.getValue ();
	}
	
	/**
	 * Adds a task bar button for a newly opened document view and records it in openDocumentViews.
	 * Null is ignored.
	 */
	private synchronized void addOpenDocumentView(DocumentView view) {
		if (view == null) return;
		
		Document document = view.getDocument ();
		String iconPath = document.getFileIconPath ();
		
		logger.debug ("addToOpenFilesIcons fullName:{}, iconPath:{}", document.getFullName (), iconPath);
		Button button = new Button ();
		button.setGraphic (ResourceHelper.getImageView (iconPath));
		button.setOnAction ((ActionEvent as) -> {
			// The button minimises or restores its view, but only while the view is still
			// registered, so a button left over after removal does nothing.
			if (this.openDocumentViews.containsKey (view)) {
				if (view.isIconified ()) {
					view.setIconified (false);
				}
				else {
					view.setIconified (true);
				}
			}
		});
		this.openDocumentViews.put (view, button);
        this.openFiles.getChildren ().add (button);
	}
	
	/**
	 * Removes the view's task bar button and map entry; a view with no entry is ignored, and a
	 * button already missing from the bar is logged as a warning.
	 */
	public synchronized void removeOpenDocumentView(DocumentView view) {
		Button button = this.openDocumentViews.get (view);
		if (button != null) {
			boolean result = this.openFiles.getChildren ().remove (button);
			if (result == false) {
				logger.warn ("Closing doc view without a corresponding button?");
			}
			this.openDocumentViews.remove (view);
		}
	}
	
	/**
	 * Builds the reports tree once. Reports 2 to 5 are added only when the Vault instance's cloud
	 * check returns false, so in cloud mode just usage and the two history reports appear.
	 */
	private void buildReportsTree() {
		
		if (this.reportsTree != null) {
			return;
		}
		this.rootReportsItem.setExpanded (true);
    	
		this.report1 = new TreeItem<String> (TextHelper.get ("usage"), this.report1Icon);
		this.report2 = new TreeItem<String> (TextHelper.get ("top10ViewedDocuments"), this.report2Icon);
		this.report3 = new TreeItem<String> (TextHelper.get ("top10SharedDocuments"), this.report3Icon);
		this.report4 = new TreeItem<String> (TextHelper.get ("top10DownloadedDocuments"), this.report4Icon);
		this.report5 = new TreeItem<String> (TextHelper.get ("top10LoginUsers"), this.report5Icon);
		this.report6 = new TreeItem<String> (TextHelper.get ("userActivityHistory"), this.report6Icon);
		this.report7 = new TreeItem<String> (TextHelper.get ("userDocumentUsageHistory"), this.report7Icon);
        
    	this.rootReportsItem.getChildren().add (this.report1);
    	// hide some reports when connected to Kryptos Cloud
    	if (!Vault.getInstance ().isKryptosCloud ()) {
        	this.rootReportsItem.getChildren().add (this.report2);
        	this.rootReportsItem.getChildren().add (this.report3);
        	this.rootReportsItem.getChildren().add (this.report4);
        	this.rootReportsItem.getChildren().add (this.report5);
    	}
    	this.rootReportsItem.getChildren().add (this.report6);
    	this.rootReportsItem.getChildren().add (this.report7);
    	
    	this.reportsTree = new TreeView<> (this.rootReportsItem);
    	this.reportsTree.setId ("rootFolder-tree");
    	this.reportsTree.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
    	this.reportsTree.setShowRoot (false);
    	this.reportsTree.setEditable (false);
    	
    	this.reportsTree.getSelectionModel ().setSelectionMode (SelectionMode.SINGLE);
    	
    	this.reportsTree.getSelectionModel ().selectedItemProperty ().addListener (new ChangeListener<TreeItem<String>> () {
    		
    		@Override
    		public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> oldItem, TreeItem<String> newItem) {
    			// Selections made while changingReport is set are ignored, so swapping report
    			// content does not re-enter goToReport.
    			if (!MainUI.this.changingReport) {
    				TreeItem<String> selectedItem = MainUI.this.reportsTree.getSelectionModel ().getSelectedItem ();
    				if (selectedItem != MainUI.this.rootReportsItem) {
    					MainUI.this.goToReport (selectedItem, false);
    				}
    			}
    		}
    	});
    }
	
	
	/**
	 * Hides help when its stage is showing; otherwise shows it, building it first if needed.
	 */
	public void toggleHelp() {
		
		// hide help if it is showing
		if (this.helpStage !=null && this.helpStage.isShowing ()) {
			hideHelp ();
		}
		else {
			// show help
			showHelp ();
		}
	}
	
	/**
	 * Hides settings when its stage is showing; otherwise shows it, building it first if needed.
	 */
	public void toggleSettings() {
		// hide settings if it is showing
		if (this.settingsStage !=null && this.settingsStage.isShowing ()) {
			hideSettings ();
		}
		else {
			// show settings
			showSettings ();
		}
	}
	
	/**
	 * Builds the undecorated help window on the first call and reuses it afterwards. Each showing
	 * blurs the main window and places help against the main window's right edge.
	 */
	public void showHelp() {
		logger.trace ("Showing help.");
		if (helpStage == null) {
			helpStage = new Stage ();
			helpStage.initStyle (StageStyle.UNDECORATED);

			try { 
			    // Load fxml file and returns the root element 
				URL url = this.getClass ().getResource ("Help.fxml");
				
			    // The FXML is loaded with the active resource bundle, so the help text follows the
			    // current locale when the stage is first built.
			    ResourceBundle bundle = ResourceBundleManager.getInstance ().getActiveBundle ();
			    FXMLLoader fxmlLoader = new FXMLLoader(url, bundle); 
			    
			    Parent parent = (Parent) fxmlLoader.load ();
			    
			    Scene scene = new Scene (parent, HelpController.HELP_WIDTH, HelpController.HELP_HEIGHT);
			    helpStage.setScene (scene);
			    helpStage.setTitle (TextHelper.get ("help"));
			    helpStage.initModality (Modality.NONE);
			    helpStage.initOwner (this.stage);
			    
			    // On hiding, the blur is removed from the root, the split pane and the bottom
			    // pane.
			    helpStage.setOnHidden (new EventHandler<WindowEvent> () {

					@Override
					public void handle(WindowEvent arg0) {
						MainUI.this.stage.getScene ().getRoot ().setEffect (null);
						MainUI.this.splitPane.setEffect (null);
						MainUI.this.bottomPane.setEffect (null);
					}
			    	
			    });
			    
			}
			catch (IOException ex) { 
				// On a load failure helpStage stays non-null with no scene, and the show step
				// below still runs.
				logger.error ("Unable to load help fxml", ex);
			}

		}

		if (helpStage != null) {
			
			stage.getScene ().getRoot ().setEffect (new BoxBlur ());
	
			final double helpWidth = HelpController.HELP_WIDTH;
			final double helpHeight = HelpController.HELP_HEIGHT;
			
			logger.debug ("stageX:{} stagewidth:{} helpWidth:{}", stage.getX (), stage.getWidth (), helpWidth);
			logger.debug ("stageY:{} stageheight:{} helpHeight:{}", stage.getY (), stage.getHeight (), helpHeight);
			
			// With the main window at x 100 and width 1020, and a help width of 400, help is
			// placed at x 717, so its right edge sits 3 pixels inside the main window; it also
			// sits 66 pixels below the window top.
			helpStage.setX (stage.getX () + stage.getWidth () - helpWidth - 3);
			helpStage.setY (stage.getY () + 66);
			
			// Losing focus hides help, so a click back in the main window closes it and removes
			// the blur.
			helpStage.focusedProperty ().addListener ((ChangeListener<Boolean>) (ov, oldVal, newVal) -> {
                if (!newVal) {
                	hideHelp ();
                }
            });
			
			helpStage.show ();
		}
		
	}
	
	public void hideHelp() {
		if (this.helpStage != null) {
			this.helpStage.hide ();
			this.stage.getScene ().getRoot ().setEffect (null);
		}
	}
	
	/**
	 * Closes the help window but keeps helpStage, so the next showHelp reuses it without loading
	 * the FXML again.
	 */
	public void closeHelp() {
		if (this.helpStage != null) {
			this.helpStage.close ();
			this.stage.getScene ().getRoot ().setEffect (null);
		}
	}
	
	/**
	 * Same pattern as showHelp: the settings window is built lazily from its FXML, blurs the main
	 * window, and is placed at the main window's top right.
	 */
	public void showSettings() {
		logger.trace ("Showing settings.");
		if (this.settingsStage == null) {
			this.settingsStage = new Stage ();
			this.settingsStage.initStyle (StageStyle.UNDECORATED);

			try { 
			    // Load fxml file and returns the root element
				URL url = this.getClass ().getResource ("Settings.fxml");
			    // The resource URL is logged to help trace a failed FXML load.
			    logger.debug ("settings location:{}", url);
			    ResourceBundle bundle = ResourceBundleManager.getInstance ().getActiveBundle ();
			    FXMLLoader fxmlLoader = new FXMLLoader(url, bundle); 
			    
			    Parent parent = (Parent) fxmlLoader.load ();
			    
			    Scene scene = new Scene (parent);
			    this.settingsStage.setScene (scene);
			    this.settingsStage.setTitle (TextHelper.get ("settings"));
			    this.settingsStage.initModality (Modality.NONE);
			    this.settingsStage.initOwner (this.stage);

			    this.settingsStage.setOnHidden (new EventHandler<WindowEvent>() {

					@Override
					public void handle(WindowEvent arg0) {
						MainUI.this.stage.getScene ().getRoot ().setEffect (null);
						MainUI.this.splitPane.setEffect (null);
						MainUI.this.bottomPane.setEffect (null);
					}
			    	
			    });
			    
			    
			}
			catch (IOException ex) {
				logger.error ("Unable to load setting fxml", ex);
			}

		}

		if (this.settingsStage != null) {

			this.stage.getScene ().getRoot ().setEffect (new BoxBlur ());
	
			final double settingsWidth = SettingsController.SETTINGS_WIDTH;
			final double settingsHeight = SettingsController.SETTINGS_HEIGHT;
			
			logger.debug ("stageX:{} stagewidth:{} settingsWidth:{}", this.stage.getX (), this.stage.getWidth (), settingsWidth);
			logger.debug ("stageY:{} stageheight:{} settingsHeight:{}", this.stage.getY (), this.stage.getHeight (), settingsHeight);
			
			// The same placement as help: the right edge sits 3 pixels inside the main window's
			// right edge, and the top 66 pixels below its top.
			this.settingsStage.setX (this.stage.getX () + this.stage.getWidth () - settingsWidth - 3);
			this.settingsStage.setY (this.stage.getY () + 66);
			
			this.settingsStage.focusedProperty ().addListener ((ChangeListener<Boolean>) (ov, oldVal, newVal) -> {
                if (!newVal) {
                	hideSettings ();
                }
            });
			
			this.settingsStage.show ();
		}
		
	}
	
	/**
	 * Hides settings and removes the root blur; goToSubFolder calls this on every navigation, so
	 * settings closes whenever the folder changes.
	 */
	public void hideSettings() {
		if (this.settingsStage != null) {
			this.settingsStage.hide ();
			this.stage.getScene ().getRoot ().setEffect (null);
		}
	}
	
	/**
	 * Unlike closeHelp, this drops settingsStage, so the next showSettings loads the FXML again
	 * with the bundle that is then active.
	 */
	public void closeSettings() {
		if (this.settingsStage != null) {
			this.settingsStage.close ();
			this.settingsStage = null;
			this.stage.getScene ().getRoot ().setEffect (null);
		}
	}
	
	
	/**
	 * Shows the reports area in place of the documents area. The tree and panes are built on the
	 * first call and reused afterwards.
	 */
	private void showReports(ActionEvent event) {

		if (this.reportsSplitPane == null) {
			buildReportsTree ();
			
			this.reportsLeftSplitPane = new BorderPane ();
			this.reportsLeftSplitPane.setCenter (this.reportsTree);

			this.reportsLeftSplitPane.setMinWidth (265);
			this.reportsLeftSplitPane.setPrefWidth (265);
			this.reportsLeftSplitPane.setMaxWidth (265);
			
			// reportsRightSplitPane must exist before goToReport runs, because setReport puts the
			// chart into it.
			this.reportsRightSplitPane = new BorderPane ();
			// by default show report1
			goToReport (this.report1, true);
			
			this.reportsSplitPane = new SplitPane ();
			this.reportsSplitPane.setId ("subFolder-splitpane");
			
			this.reportsSplitPane.setMaxSize (Double.MAX_VALUE, Double.MAX_VALUE);
			this.reportsSplitPane.getItems ().addAll (this.reportsLeftSplitPane, this.reportsRightSplitPane);
			// Together with the fixed 265 pixel width of the left pane, this sets the starting
			// divider at 28 percent.
			this.reportsSplitPane.setDividerPosition (0, 0.28);
			
			this.mainRoot.setCenter (this.reportsSplitPane);
		}
		else {
			this.mainRoot.setCenter (this.reportsSplitPane);
		}
	}
	
	/**
	 * Reloads the current sub folder's own folder, passing true to loadFiles, so it needs a
	 * current sub folder to be set.
	 */
	public void refreshSubFolder() {
		this.currentSubFolder.loadFiles (this.currentSubFolder.getFolder (), true);
	}
	
	/**
	 * Restores the documents split pane as the center; a built reports pane is kept for the next
	 * showReports.
	 */
	private void showMain(ActionEvent event) {
		this.mainRoot.setCenter (this.splitPane);
	}
	
	public boolean isFromForwardOrBackButton() {
		return this.fromForwardOrBackButton;
	}

	/**
	 * Steps back one folder: the previous folder is popped and the current one pushed onto
	 * forwardHistory. For example, after A, B, C the back stack is [A, B]; back shows B and leaves
	 * forward as [C]. An empty back stack does nothing.
	 */
	public void back() {
		this.fromForwardOrBackButton = true;
		synchronized (this.historyLock) {
			// 1. pop the last element and go to it
			if (!this.history.isEmpty ()) {
				SubFolder subFolder = this.history.pop ();

				// 2. push current element to forward history
				this.forwardHistory.push (this.currentSubFolder);
				
				// The target is fetched again from SubFolderFactory by its folder, and
				// history=false keeps the move from pushing onto the back stack or clearing
				// forwardHistory.
				goToSubFolder (SubFolderFactory.getInstance ().get (subFolder.getFolder ()), false, false);
			}
		}
		// The flag is cleared once navigation returns, so it is true only for the duration of the
		// call.
		this.fromForwardOrBackButton = false;
	}
	
	private void printHistory() {
		logger.debug ("   HISTORY = ");
		Iterator<SubFolder> iter = this.history.iterator ();
		while (iter.hasNext ()) {
			SubFolder subFolder = iter.next ();
			logger.debug ("{}->", subFolder.getName ());
		}
		System.out.print ("   [" + this.currentSubFolder.getName () + "]");
		iter = this.forwardHistory.iterator ();
		while (iter.hasNext ()) {
			SubFolder subFolder = iter.next ();
			logger.debug ("{}->", subFolder.getName ());
		}
		logger.debug ("\n");
	}

	/**
	 * Mirror of back(): pops from forwardHistory and pushes the current folder onto the back
	 * stack. Continuing the example, forward from B shows C and restores the back stack to [A, B].
	 */
	public void forward() {
		this.fromForwardOrBackButton = true;
		synchronized (this.historyLock) {
			// 1. pop the forward element and go to it
			if (!this.forwardHistory.isEmpty ()) {
				SubFolder subFolder = this.forwardHistory.pop ();

				// 2. push current element to history
				this.history.push (this.currentSubFolder);
				
				goToSubFolder (SubFolderFactory.getInstance ().get (subFolder.getFolder ()), false, false);
			}
		}
		this.fromForwardOrBackButton = false;
	}
	
	/**
	 * Reloads the current sub folder; same as refreshSubFolder.
	 */
	public void reload() {
		refreshSubFolder();
	}
	
	/**
	 * Maps one of the four root tree items to its root folder document and opens that folder's sub
	 * folder view with history recorded.
	 */
	public void goToSubFolder(TreeItem<String> selectedRoot) {
		logger.debug ("in goToSubFolder through root tree item:{}", selectedRoot.toString ());
		Document folder = null;
		if (selectedRoot == this.myDocumentsItem) {
			folder = DocumentFactory.getInstance ().getDocumentRootFolder ();
		}
		else if (selectedRoot == this.inboxItem) {
			folder = DocumentFactory.getInstance ().getInboxRootFolder ();
		}
		else if (selectedRoot == this.outboxItem) {
			folder = DocumentFactory.getInstance ().getOutboxRootFolder ();
		}
		else if (selectedRoot == this.searchItem) {
			folder = DocumentFactory.getInstance ().getSearchRootFolder ();
		}
		
		goToSubFolder (SubFolderFactory.getInstance ().get (folder));
	}
	
	/**
	 * Opens the sub folder view that SubFolderFactory returns for a folder document, recording
	 * history.
	 */
	public void goToSubFolder(Document folder) {
		goToSubFolder (SubFolderFactory.getInstance ().get (folder));
	}
	
	/**
	 * Opens the sub folder view that SubFolderFactory returns for a folder path, recording
	 * history.
	 */
	public void goToSubFolder(String folderPath) {
		goToSubFolder (SubFolderFactory.getInstance ().get (folderPath));
	}
	
	/**
	 * Normal navigation: records history and does not force a reload of a folder that is already
	 * current.
	 */
	public void goToSubFolder(SubFolder subFolder) {
		goToSubFolder (subFolder, true, false);
	}
	
	// history: whether the current sub folder is added to the history
	public void goToSubFolder(SubFolder selectedSubFolder, boolean history, boolean refresh) {
		// history decides whether the current folder is pushed onto the back stack and whether the
		// view is built and its files loaded; refresh lets the current folder be shown again. A
		// null target does nothing.
		if (selectedSubFolder == null) {
			return;
		}
		// The step runs when refresh is set or when the target differs from the current folder, so
		// selecting the current folder again without refresh changes nothing.
		if (refresh || (!refresh && selectedSubFolder != this.currentSubFolder)) {
			// Settings are hidden and the details pane collapsed, so the new folder starts with
			// the full width.
			hideSettings ();
			
			// 0. close split pane in files view which shows sub folder details
			closeSplitPane ();
		
			// 1. save the old view to history
			synchronized (this.historyLock) {
				if (history) {
					if (this.currentSubFolder != null) {
						// A new entry on the back stack invalidates any forward path, so
						// forwardHistory is cleared; this happens only when there is a current
						// folder.
						this.history.push (this.currentSubFolder);
						this.forwardHistory.clear ();
					}
				}
			}

			this.currentSubFolder = selectedSubFolder;

			this.breadcrumbBar.setPath (this.currentSubFolder.getName ());
			logger.debug ("view:{}, folder:{}", selectedSubFolder.getView (), this.currentSubFolder.getName ());
			
			this.leftSubFolderPane.setCenter (selectedSubFolder.getView ());
			
			// 2. request docs for the sub folder
			if (history) {
				// Only history-recording navigation builds the view and loads files with false;
				// back and forward reuse the view from the factory as it stands.
				selectedSubFolder.buildView ();
				selectedSubFolder.loadFiles (false);
			}
			
			// Keeps the root tree selection in step with the folder type without firing navigation
			// again.
			updateRootFolderTree (selectedSubFolder.getType ());
		}
		
	}
	
	/**
	 * Swaps in the chosen report when forceRefresh is set or when it differs from the current
	 * report. Charts for reports 1 to 5 load their data and then are shown; the two history views
	 * build their layout, are shown, and then load.
	 */
	public void goToReport(TreeItem<String> selectedReport, boolean forceRefresh) {
		if (selectedReport == null) {
			return;
		}
		
		if (forceRefresh || (!forceRefresh && selectedReport != this.currentReport)) {
			// changingReport stays set across the whole swap, so the tree listener ignores
			// selection events until currentReport is updated.
			this.changingReport = true;
			if (selectedReport == this.report1) {
				this.usageChart.loadData ();
				setReport (this.usageChart.getChart ());
			}
			else if (selectedReport == this.report2) {
				this.topViewedDocumentChart.loadData ();
				setReport (this.topViewedDocumentChart.getChart ());
			}
			else if (selectedReport == this.report3) {
				this.topSharedDocumentByUserChart.loadData ();
				setReport (this.topSharedDocumentByUserChart.getChart ());
			}
			else if (selectedReport == this.report4) {
				this.topExportedDocumentChart.loadData ();
				setReport (this.topExportedDocumentChart.getChart ());
			}
			else if (selectedReport == this.report5) {
				this.topLoginUserChart.loadData ();
				setReport (this.topLoginUserChart.getChart ());
			}
			else if (selectedReport == this.report6) {
				setReport (this.userActivityView.createLayout ());
				this.userActivityView.load ();
			}
			else if (selectedReport == this.report7) {
				setReport (this.documentHistoryView.createLayout ());
				this.documentHistoryView.load ();
			}
			this.currentReport = selectedReport;
			this.changingReport = false;
		}
	}

	/**
	 * Places a report view in the right pane of the reports area; null is ignored.
	 */
	public void setReport(Node view) {
		if (view == null) {
			return;
		}
		synchronized (this.reportLock) {
			// The flag is cleared again at the end, so a call from goToReport also ends with
			// changingReport false before goToReport sets it false itself.
			this.changingReport = true;
			this.reportsRightSplitPane.setCenter (view);
			this.changingReport = false;
		}
	}
	
	/**
	 * Returns the search box text, or null before the toolbar is built.
	 */
	public String getSearchBoxText() {
		if (this.searchBox == null) {
			return null;
		}
		return this.searchBox.getSearchText ();
	}
	
	/**
	 * Opens a document in its own window, registers it in the task bar, and offsets it by 20
	 * pixels from the main window; a main window at (100, 50) places the document at (120, 70).
	 */
	public void openDocumentStage(Document document, SubFolder inSubFolder, boolean readOnly) {
		String fullName = document.getFullName ();
		String type = document.getDocType ();
		logger.debug ("fullName: {} type: {}", fullName, type);
		
		DocumentView dv = new DocumentView (document, inSubFolder, readOnly);
		addOpenDocumentView (dv);
		dv.setX (this.stage.getX () + 20);
		dv.setY (this.stage.getY () + 20);

		dv.show ();
		dv.requestFocus ();
	}
	
	public void showNotification(String msg, Object...args) {
		this.notifyBar.showNotification (msg, args);
	}
	
	public void showWarning(String msg, Object...args) {
		this.notifyBar.showWarning (msg, args);
	}
	
	/**
	 * A document counts as open when any open view has the same document id or the same full name,
	 * compared through StringUtil.equal; null returns false.
	 */
	public boolean isDocOpened(Document doc) {
		if (doc == null) {
			return false;
		}
		boolean opened = this.openDocumentViews.keySet ().stream ().anyMatch (
			docView -> StringUtil.equal (docView.getDocument ().getDocumentId (), doc.getDocumentId ()) || StringUtil.equal (docView.getDocument ().getFullName (), doc.getFullName ())
		);
		return opened;
	}
	
	public TreeItem<String> getInboxItem(){
		return inboxItem;
	}
	
	public TreeItem<String> getOutboxItem(){
		return outboxItem;
	}
	
	public TreeItem<String> getSearchItem(){
		return searchItem;
	}

	/**
	 * Relabels the window title and the four root items, then notifies each sub folder in the back
	 * stack, the forward stack and the current view. A HashSet is used so a folder that appears
	 * more than once is notified only once. Report items exist only after showReports has run, so
	 * they are relabelled, and the current report reloaded, only then.
	 */
	@Override
	public void localeChanged(Locale oldLocale, Locale newLocale) {
		logger.debug ("localeChanged to:{}", ResourceBundleManager.getInstance ().getActiveLocale ());
    	
    	stage.setTitle (TextHelper.get ("appTitle"));
    	logger.debug ("myDocuments resource:{}", TextHelper.get ("myDocuments"));
    	this.myDocumentsItem.setValue (TextHelper.get ("titleMyDocuments"));
    	this.inboxItem.setValue (TextHelper.get ("titleInbox"));
    	this.outboxItem.setValue (TextHelper.get ("titleOutbox"));
    	this.searchItem.setValue (TextHelper.get ("titleSearch"));
    	
    	Set<SubFolder> folders = new HashSet<SubFolder> ();
    	this.history.forEach ((folder) -> {
    		folders.add (folder);
    	});
    	this.forwardHistory.forEach ((folder) -> {
    		folders.add (folder);
    	});
    	folders.add (this.currentSubFolder);
    	
    	folders.forEach ((folder) -> {
    		folder.localeChanged (oldLocale, newLocale);
    	});
		
    	if (this.report1!=null) {
    		this.report1.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("usage"));
    		this.report2.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("top10ViewedDocuments"));
    		this.report3.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("top10SharedDocuments"));
    		this.report4.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("top10DownloadedDocuments"));
    		this.report5.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("top10LoginUsers"));
    		this.report6.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("userActivityHistory"));
    		this.report7.setValue (ResourceBundleManager.getInstance ().getResourceBundleMessage ("userDocumentUsageHistory"));
    		
    		// The forced reload rebuilds the current report's content in the new locale.
    		goToReport (this.currentReport, true);
    	}
    	
	}
	
	public UsersModel getUsersModel() {
		return this.usersModel;
	}
	
	/**
	 * Returns the same search box text as getSearchBoxText, or null before the toolbar is built.
	 */
	public String getSearchTerm() {
		if (this.searchBox == null) {
			return null;
		}
		return this.searchBox.getSearchText ();
	}

	
	public Scene getMainScene() {
		return this.mainScene;
	}
	/**
	 * Returns the outer StackPane that holds the main layout and the dialog layer.
	 */
	public Region getRootNode() {
		return this._rootNode;
	}
	
}
