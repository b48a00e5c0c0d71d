/*
 * Runs the desktop JavaFX client. Start loads the signing configuration and checks its license
 * key, points logging at the bundled log4j2 file and sets the icons. It then tries an automatic
 * login or shows the login window on the primary stage. Each window type maps to a stage kept in a
 * shared map; switchWindow builds the target on first use, shows it, binds its close shortcut and
 * hides every other registered stage. closeApplication either signs out to the login window with
 * background services still running, or releases resources, closes the stages, logs out and shuts
 * the task manager down.
 */
package com.belvivik.vault;

import com.belvivik.cmpproxy.ws.module.CmpProxyModule;
import com.belvivik.common.util.CollectionUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.util.Version;
import com.belvivik.common.ws.module.ClientModuleUtil;
import com.belvivik.coreproxy.ws.proxy.ProxyStatus;
import com.belvivik.coreproxy.ws.proxy.entity.ContainerFactory;
import com.belvivik.coreproxy.ws.proxy.parameter.LogoutRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxymodule.CoreProxyModule;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.Scheduler;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.common.VersionUpdater;
import com.belvivik.vault.controls.MessageCtl;
import com.belvivik.vault.controls.SubFolderFactory;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentUploader;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.SubFolderModelFactory;
import com.belvivik.vault.util.SearchHelper;
import com.belvivik.vault.util.UrlHelper;
import com.belvivik.vaultproxy.ws.module.KryptosProxyModule;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;
import com.belvivik.vaultproxy.ws.proxy.util.KryptosUtil;
import com.ralvadex.pdfsign.enums.SignProvider;
import com.ralvadex.pdfsign.license.AppLicense;
import com.ralvadex.pdfsign.utils.ConfigLoader;
import com.ralvadex.pdfsign.utils.ConfigObj;
import com.ralvadex.pdfsign.utils.FileUtil;
import com.ralvadex.pdfsign.utils.TextUtil;

import jakarta.ws.rs.NotSupportedException;

import java.awt.Taskbar;
import java.awt.Toolkit;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javafx.animation.PauseTransition;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.WindowEvent;
import javafx.util.Duration;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;

public class Vault extends Application {
    public static final String VERSION = "3.3.3";
    private static final String LICENSE_NOTICE = "This copy of Cloak Vault is for evaluation only. Please contact sales@vendor.example for commercial licensing.";
    private static final Logger logger = LogManager.getLogger(Vault.class);

    /**
     * Static and set only in start; null when no configuration was loaded, which makes the signing
     * checks below report false.
     */
    private static ConfigObj cfg;

    public final static int DEFAULT_STAGE_WIDTH = 1070;
    public final static int DEFAULT_STAGE_HEIGHT = 700;

    /**
     * Keys of the windows map; switchWindow has one build branch for each constant.
     */
    public static enum WindowType {
        LOGIN,
        CHANGE_PASS,
        SIGN_UP,
        VERIFY_SIGN_UP,
        RECOVER_CERT,
        MAIN
    }

    /**
     * Guards the instance assignment in both the constructor and the lazy creation in getInstance.
     */
    private static Object lock = new Object();
    /**
     * Volatile so that the unlocked first read in getInstance sees a fully published object.
     */
    private static volatile Vault instance;

    public MainUI ui;

    private Login li;
    private SignUp sU;
    private VerifySignUp vU;
    private ChangePassword cP;
    private RecoverCertificateController rC;

    //search helper
    private SearchHelper searchHelper = new SearchHelper();

    //vault view model factory
    private SubFolderModelFactory subFolderModelFactory = new SubFolderModelFactory();

    private SubFolderFactory subFolderFactory = new SubFolderFactory();

    /**
     * One stage per window type; setWindow and getWindow lock on the map itself, and a second put
     * for the same type replaces the earlier stage.
     */
    private Map<WindowType, Stage> windows = new HashMap<WindowType, Stage>();

    private Stage primaryStage;

    private Scene loginScene;
    private Scene signUpScene;
    private Scene verifySignUpScene;
    private Scene changePasswordScene;
    private Scene mainScene;

    /**
     * The stage fields stay null until their init method first builds them, and closeStages skips
     * any that are still null.
     */
    protected Stage stage;
    protected Stage loginStage;
    protected Stage signUpStage;
    protected Stage verifySignUpStage;
    protected Stage changePasswordStage;

    private DocumentUploader documentUploader = new DocumentUploader();

    private VersionUpdater versionUpdater = VersionUpdater.getInstance();

    /**
     * Lets the update dialog appear at most once for each time the main window is built;
     * initMainUI resets it.
     */
    private boolean updatePrompted = false;

    /**
     * Stores itself as the shared instance first, so when the JavaFX launcher constructs the
     * application, getInstance returns this object instead of making a second one. It then creates
     * one controller per window and registers the three client proxy modules.
     */
    public Vault() {
        synchronized (lock) {
            instance = this;
        }

        li = new Login();
        sU = new SignUp();
        vU = new VerifySignUp();
        cP = new ChangePassword();
        rC = new RecoverCertificateController();
        ui = new MainUI();

        ClientModuleUtil.register(new CoreProxyModule());
        ClientModuleUtil.register(new KryptosProxyModule());
        ClientModuleUtil.register(new CmpProxyModule());
    }

    /**
     * Double-checked creation: the outer check avoids locking once the instance exists, and the
     * inner check stops two threads from both constructing.
     */
    public static Vault getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Vault();
                }
            }
        }
        return instance;
    }

    /**
     * Computed on each call from the task manager's current proxy manager, not cached.
     */
    public boolean isKryptosCloud() {
        return KryptosUtil.isKryptosCloud(TaskManager.getInstance().getProxyManager());
    }

    public SubFolderModelFactory getSubFolderModelFactory() {
        return subFolderModelFactory;
    }

    public SubFolderFactory getSubFolderFactory(){
        return subFolderFactory;
    }

    public static MainUI getUI() {
        return getInstance().ui;
    }

    public static Login getLogin() {
        return getInstance().li;
    }

    public static SignUp getSignUp() {
        return getInstance().sU;
    }

    public static VerifySignUp getVerifySignUp() {
        return getInstance().vU;
    }

    public static ChangePassword getChangePassword() {
        return getInstance().cP;
    }

    public static RecoverCertificateController getRecoverCertificate() {
        return getInstance().rC;
    }

    /**
     * A null type or stage is ignored without error.
     */
    public void setWindow(WindowType windowType, Stage stage) {
        if (windowType != null && stage != null) {
            synchronized (windows) {
                windows.put(windowType, stage);
            }
        }
    }

    /**
     * Returns null for a null type or for a type that has no registered stage.
     */
    public Stage getWindow(WindowType windowType) {
        if (windowType != null) {
            synchronized (windows) {
                return windows.get(windowType);
            }
        }
        return null;
    }

    /**
     * Closes whichever stages have been built, then empties the window map and clears the main UI;
     * the timestamps in the debug lines show how long each close takes.
     */
    private void closeStages() {
        logger.debug("closing stages {}", new Date());
        if(signUpStage != null) {
            signUpStage.close();
        }
        logger.debug("closed signUpStage {}", new Date());
        if(changePasswordStage != null) {
            changePasswordStage.close();
        }
        logger.debug("closed changePasswordStage {}", new Date());
        if(stage != null) {
            stage.close();
        }
        if(loginStage != null) {
            loginStage.close();
        }
        logger.debug("closed loginStage {}", new Date());
        if(primaryStage != null) {
            primaryStage.close();
        }
        windows.clear();
        getUI().clear();
        logger.debug("closed stages {}", new Date());
    }

    /**
     * Builds the sign-up stage only once; later calls reuse it because the field is no longer
     * null.
     */
    public void initSignUp() {
        if(signUpStage == null) {
            signUpStage = new Stage();
            signUpStage.setResizable(false);
            signUpStage.initStyle(StageStyle.UNDECORATED);
            // Both initStyle calls happen before the stage is shown, so the later call wins and
            // the stage opens transparent.
            signUpStage.initStyle(StageStyle.TRANSPARENT);

            // The scene is built after the stage field is set because createSignUpScene hands
            // signUpStage to the controller.
            signUpScene = createSignUpScene();
            signUpStage.setScene(signUpScene);
            setWindow(WindowType.SIGN_UP, signUpStage);
        }
    }

    public void initVerifySignUp() {
        if(verifySignUpStage == null) {
            verifySignUpStage = new Stage();
            verifySignUpStage.setResizable(false);
            verifySignUpStage.initStyle(StageStyle.UNDECORATED);
            verifySignUpStage.initStyle(StageStyle.TRANSPARENT);

            verifySignUpScene = createVerifySignUpScene();
            verifySignUpStage.setScene(verifySignUpScene);
            setWindow(WindowType.VERIFY_SIGN_UP, verifySignUpStage);
        }
    }

    public void initChangePassword() {
        if(changePasswordStage == null) {
            changePasswordStage = new Stage();
            changePasswordStage.setResizable(false);
            changePasswordStage.initStyle(StageStyle.UNDECORATED);
            changePasswordStage.initStyle(StageStyle.TRANSPARENT);

            changePasswordScene = createChangePasswordScene();
            changePasswordStage.setScene(changePasswordScene);
            setWindow(WindowType.CHANGE_PASS, changePasswordStage);
        }
    }

    /**
     * Unlike the other init methods, this one rebuilds whenever no recovery stage is registered or
     * the registered one is hidden, and it replaces the map entry. The controller factory returns
     * the shared rC, so the FXML binds to that controller and not to a new one. On a load failure
     * the error is logged and the map is left as it was.
     */
    public void initRecoverCertificate() {
        if(getWindow(WindowType.RECOVER_CERT) == null || !getWindow(WindowType.RECOVER_CERT).isShowing()) {
            try {
                FXMLLoader loader = new FXMLLoader(Vault.class.getResource("RecoverCertificate.fxml"), ResourceBundleManager.getInstance().getActiveBundle());
                loader.setControllerFactory(type -> rC);
                Stage recoverCertStage = new Stage();
                recoverCertStage.setResizable(false);
                recoverCertStage.setScene(new Scene(loader.load()));
                setWindow(WindowType.RECOVER_CERT, recoverCertStage);
            } catch (Exception e) {
                logger.error("Failed to load RecoverCertificate.fxml", e);
            }
        }
    }

    /**
     * Runs only while the main stage is null, so the update listener is added once and the version
     * updater and scheduler are started once per build.
     */
    public void initMainUI() {
        if(stage == null) {
            stage = new Stage();
            stage.setResizable(true);
            stage.initStyle(StageStyle.UNDECORATED);
            stage.initStyle(StageStyle.TRANSPARENT);

            mainScene = createMainScene();
            stage.setScene(mainScene);

            stage.centerOnScreen();

            setWindow(WindowType.MAIN, stage);


            updatePrompted = false;
            // Only the new version is passed on, and promptUpdate ignores null.
            versionUpdater.addListener((oldVersion, newVersion) -> {
                promptUpdate(newVersion);
            });

            versionUpdater.start();
            Scheduler.getInstance().start();
        }
    }

    /**
     * Returns at once for a null version or when a prompt was already shown. The dialog is created
     * inside Platform.runLater so it is built on the FX application thread.
     */
    private void promptUpdate(Version version) {
        if (version == null || updatePrompted) return;

        Platform.runLater(() -> {
            updatePrompted = true;

            // The text uses the updater's latest version, not the version argument.
            String text = TextHelper.get("promptDownloadUpdate", versionUpdater.getLatestVersion());
            Confirm confirm = new Confirm(text);

            // Only OK opens the download URL; dismissing the dialog does nothing here.
            confirm.setOnOk(e -> {
                UrlHelper.launch(versionUpdater.getDownloadUrl());
            });

            confirm.show();
        });
    }

    public void start(Stage primaryStage) {
        try {
            cfg = ConfigLoader.loadConfig();
            // The license is checked only when a configuration was loaded. Without one, startup
            // continues and the signing checks return false.
            if (cfg != null && !AppLicense.checkLicenseKey(cfg.getLicenseKey())) {
                Platform.exit();
                System.exit(-1000);
            }

            System.out.println("LOGCONTEXT " + LogManager.getFactory().getClass());
            // Loads log4j2.xml from resources and applies it to the current logger context;
            // anything logged before this uses the configuration that was already active.
            String logAppPath = FileUtil.getPathFromResources(getClass(), "log4j2.xml");
            LoggerContext context = (LoggerContext) LogManager.getContext(true);
            File file = new File(logAppPath);
            context.setConfigLocation(file.toURI());
            logger.debug("Vault app & log configs loaded");

            logger.debug("start Working Directory = " + System.getProperty("user.dir"));

            logger.debug("isPDFSignConfigured {}", isPDFSignConfigured());

            this.primaryStage = primaryStage;
            this.primaryStage.getIcons().add(new Image(Vault.class.getResourceAsStream("images/vault_logo_128.png")   ));

            // MAC OSX dock icon image
            java.awt.Image dockiconImage = Toolkit.getDefaultToolkit().getImage(Vault.class.getResource("images/vault_logo_128.png"));

            // The inner catches handle setIconImage being unsupported or denied. The outer catches
            // cover failures of getTaskbar itself, so startup continues with only a warning.
            try {
                Taskbar taskbar = Taskbar.getTaskbar();
                // set app icon image
                try {
                    taskbar.setIconImage(dockiconImage);
                } catch(UnsupportedOperationException e) {
                    System.out.println("The os does not support: 'taskbar.setIconImage'");
                } catch(SecurityException e) {
                    System.out.println("There was a security exception for: 'taskbar.setIconImage'");
                }
            } catch (NotSupportedException e) {
                logger.warn("Taskbar not supported in this platform");
            } catch (Exception e) {
                logger.warn("Exception while setting up Taskbar icon", e);
            }

            this.primaryStage.setOnCloseRequest(new EventHandler<WindowEvent>() {
                @Override
                public void handle(WindowEvent event) {
                }
            });

            this.primaryStage.addEventFilter(KeyEvent.KEY_PRESSED, new EventHandler<KeyEvent>() {
                @Override
                public void handle(KeyEvent event) {
                    if((event.getCode() == KeyCode.F4 && event.isAltDown()) || (event.getCode() == KeyCode.Q && event.isMetaDown())) {
                    } else if (event.getCode() == KeyCode.W && event.isControlDown()) {
                    }
                }
            });


            // Auto-login runs only when both a last login type and at least one auto-login profile
            // are saved; otherwise the login page is shown on the primary stage.
            String loginType = SettingsManager.getInstance().getLoginType();

            logger.debug("lastLoginType:{}", loginType);

            List<?> userProfiles = SettingsManager.getInstance().getAutoLoginUserProfile();

            if(!StringUtil.isNullOrEmpty(loginType)  && !CollectionUtil.isNullOrEmpty(userProfiles)) {
                li.doAutoLogin(loginType);
            } else {
                startLoginPage();
            }
        } catch(Exception e) {
            // Any failure during startup is logged and swallowed, so the application stays up with
            // whatever stage was already shown.
            logger.error("Exception in Vault main", e);
        }
    }

    /**
     * Used by switchWindow when no login window is registered. It builds a separate stage only if
     * loginStage is still null, for example when auto-login ran instead of startLoginPage.
     */
    private void initLoginStage() {
        if(loginStage == null) {
            loginStage = new Stage();
            loginStage.setResizable(false);
            loginStage.initStyle(StageStyle.UNDECORATED);
            loginStage.initStyle(StageStyle.TRANSPARENT);

            loginScene = createLoginScene();
            loginStage.setScene(loginScene);
            setWindow(WindowType.LOGIN, loginStage);
        }
    }

    /**
     * Reuses the primary stage as the login window. It must run before that stage is shown,
     * because initStyle throws IllegalStateException on a visible stage.
     */
    public void startLoginPage() {
        loginStage = primaryStage;
        loginStage.setResizable(false);
        loginStage.initStyle(StageStyle.UNDECORATED);
        loginStage.initStyle(StageStyle.TRANSPARENT);

        // Built after loginStage is assigned because the controller receives that stage.
        loginScene = createLoginScene();

        loginStage.setScene(loginScene);

        setupStageLocation(loginStage, 849, 443);
        setWindow(WindowType.LOGIN, loginStage);

        loginStage.show();

        // Called after the scene is set, since setAppCloseAccelerator needs the close button to be
        // inside a scene.
        setAppCloseAccelerator(li.getCloseBtn());
    }

    /**
     * Binds Shortcut+Q (Command on macOS, Control elsewhere) on the button's scene. It arms the
     * button, waits 300 ms and then fires and disarms it, so the pressed look shows before the
     * close action runs. A second call on the same scene replaces the earlier binding. It throws
     * if the button is not yet in a scene.
     */
    private void setAppCloseAccelerator(Button button) {
        Scene scene = button.getScene();
        if (scene == null) {
            throw new IllegalArgumentException("setAppCloseAccelerator must be called when a button is attached to a scene");
        }

        scene.getAccelerators().put(
                new KeyCodeCombination(KeyCode.Q, KeyCombination.SHORTCUT_DOWN),
                new Runnable() {
                    @Override
                    public void run() {
                        button.arm();

                        PauseTransition mouseHold = new PauseTransition(Duration.millis(300));
                        mouseHold.setOnFinished(new EventHandler<ActionEvent>() {
                            @Override
                            public void handle(ActionEvent event) {
                                button.fire();
                                button.disarm();
                            }
                        });

                        mouseHold.play();
                    }
        });
    }

    private void setupStageLocation(Stage stage, double width, double height) {
        stage.centerOnScreen();
    }

    /**
     * Example: after a login, switchWindow(LOGIN, MAIN) finds no MAIN entry. initMainUI builds the
     * stage and starts the updater, the stage is centered and shown, and its close button gets the
     * shortcut. If no folder is open, the user's root folder opens. The login stage is then
     * hidden.
     */
    public void switchWindow(WindowType fromWinType, WindowType toWinType) {
        Stage toStage = windows.get(toWinType);
        if (toStage == null) {
            if (toWinType.equals(WindowType.LOGIN)) {
                initLoginStage();
            } else if (toWinType.equals(WindowType.CHANGE_PASS)) {
                initChangePassword();
            } else if (toWinType.equals(WindowType.SIGN_UP)) {
                initSignUp();
            } else if (toWinType.equals(WindowType.VERIFY_SIGN_UP)) {
                initVerifySignUp();
            } else if (toWinType.equals(WindowType.RECOVER_CERT)) {
                initRecoverCertificate();
            } else if (toWinType.equals(WindowType.MAIN)) {
                initMainUI();
            }

            // The lookup is repeated because the init methods register the new stage through
            // setWindow rather than returning it.
            toStage = windows.get(toWinType);
        }
        toStage.centerOnScreen();
        toStage.show();

        // The login inputs are cleared and the profiles reloaded each time the window is shown, so
        // a previous user's entries do not carry over.
        if(toWinType.equals(WindowType.LOGIN)) {
            li.clearLoginInputs();
            li.loadUserProfiles();
            setAppCloseAccelerator(li.getCloseBtn());
        } else if(toWinType.equals(WindowType.CHANGE_PASS)) {
            setAppCloseAccelerator(cP.getCloseBtn());
        } else if(toWinType.equals(WindowType.SIGN_UP)) {
            setAppCloseAccelerator(sU.getCloseBtn());
        } else if(toWinType.equals(WindowType.VERIFY_SIGN_UP)) {
            setAppCloseAccelerator(vU.getCloseBtn());
        } else if(toWinType.equals(WindowType.MAIN)) {
            setAppCloseAccelerator(ui.getCloseBtn());
            if (ui.getCurrentSubFolder() == null) { // logged in again after a sign-out, maybe as another user
                // The root's owner is set to the current credential's username before navigating
                // to it.
                Document root = DocumentFactory.getInstance().getDocumentRootFolder();
                root.setOwner(TaskManager.getInstance().getUserCredential().getUsername());
                ui.goToSubFolder(root);
            }

        }

        // Other windows are hidden, not closed, so their stages and scenes are reused on the next
        // switch.
        for (WindowType wt : windows.keySet()){
            if (wt != toWinType){
                windows.get(wt).hide();
            }
        }
    }

    /**
     * Each create method passes its stage field to the controller, so that field must be assigned
     * before the call.
     */
    private Scene createLoginScene(){
        return li.buildLoginScene(loginStage);
    }

    private Scene createSignUpScene() {
        return sU.buildSignUpScene(signUpStage);
    }

    private Scene createVerifySignUpScene() {
        return vU.buildVerifySignUpScene(verifySignUpStage);
    }

    private Scene createMainScene(){
        return ui.buildMainScene(stage);
    }

    private Scene createChangePasswordScene(){
        return cP.buildChangePasswordScene(changePasswordStage);
    }

    /**
     * Full exit: services are stopped and the task manager is shut down.
     */
    public void closeApplication(){
        closeApplication(false);
    }

    /** forLogin: signing out to the login window, which stays with the services running for the next login */
    public void closeApplication(boolean forLogin){
        // These steps run for both sign-out and exit: the settings and help windows close, both
        // sub-folder caches empty and the temp files are removed.
        MainUI.getInstance().closeSettings();
        MainUI.getInstance().closeHelp();
        getSubFolderFactory().clear();
        getSubFolderModelFactory().clear();


        //clear temp directory files if exists
        clearTempFiles();

        // The notification bar is cleared either way, but its timer is stopped only on exit, so it
        // keeps running into the next session.
        MessageCtl notify = ui.getNotifyBar();
        if(notify != null) {
            notify.clear();
            if (!forLogin) {
                notify.stopTimer();
            }
        }

        // Sign-out only clears the main UI and keeps the stages and bundles for reuse. Exit
        // releases the bundle manager and container factory and then closes the stages.
        if (forLogin) {
            getUI().clear();
        } else {
            //release resources
            ResourceBundleManager.getInstance().release();
            ContainerFactory.releaseInstance();

            logger.debug("Ready to exit.");

            closeStages();
        }

        // The logout request is dispatched asynchronously in both cases; on exit it is queued
        // before the task manager's shutdown is called.
        LogoutRequest logoutRequest = new LogoutRequest();
        TaskManager.getInstance().dispatch(new ProxyTask(logoutRequest) {
            @Override
            public void onCompleted(ServiceProxyResult spResult) {
                if (forLogin) { // no background refresh logs the signed-out user in again
                    TaskManager.getInstance().getProxyManager().setStatus(ProxyStatus.NO_LOGIN);
                }
            }
        });

        // On sign-out, return here and leave the uploader, updater, scheduler and task manager
        // running for the next login.
        if (forLogin) {
            return;
        }
        documentUploader.stop();
        versionUpdater.stop();
        Scheduler.getInstance().stop();

        // The task manager's shutdown is given a 30-second timeout.
        TaskManager.getInstance().shutdown(30L, TimeUnit.SECONDS);
    }

    /**
     * Deletes each direct entry of the configured temp directory and ignores the result of each
     * delete, so a non-empty subdirectory stays because File.delete cannot remove it.
     */
    public void clearTempFiles(){
        //remove all files in the temp directory
        String tempDirPath = SettingsManager.getInstance().getTempDirPath();
        File[] files = new File(tempDirPath).listFiles();
        // listFiles returns null when the path is missing, is not a directory or cannot be read,
        // so there is nothing to delete.
        if (files == null) {
            return;
        }
        for (File file :files){
            file.delete();
        }
    }

    public SearchHelper getSearchHelper() { return searchHelper; }

    public DocumentUploader getDocumentUploader() {
        return documentUploader;
    }

    /**
     * True once start has loaded a configuration; the field is static, so every caller sees the
     * same answer.
     */
    public Boolean isPDFSignConfigured() {
        if(cfg != null) {
            return true;
        }
        return false;
    }

    public Boolean isKeystoreLocal() {
        // Requires the local keystore provider plus a non-empty path and password. The check
        // short-circuits, so cfg is never read while it is null.
        if(isPDFSignConfigured() && cfg.getSignProvider().equals(SignProvider.KEYSTORE_LOCAL) && !TextUtil.isEmpty(cfg.getKeystorePath()) && !TextUtil.isEmpty(cfg.getKeystorePassword())) {
            return true;
        }
        return false;
    }

    public Boolean isUSBToken() {
        // Checks only the provider; no path or password is required for the token case.
        if(isPDFSignConfigured() && cfg.getSignProvider().equals(SignProvider.GLOBALSIGN_TOKEN)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no configuration was loaded.
     */
    public ConfigObj getCfg() { return cfg; }
}
