/*
 * Shows one vault document in an undecorated window. init works out the document's type from the
 * file extension, builds a stage with a toolbar, a message bar and a status bar, and then either
 * downloads the selected item through a proxy task or opens an empty Text or Markdown editor for a
 * new document. When the download completes, the returned stream goes to a viewer chosen by
 * server-side document type and is placed in the centre of the root BorderPane; audio and video
 * are exported to a temporary file instead. Save, print, the keyboard shortcuts and closing all
 * act on the shared viewer field, and a busy state, read from the progress bar's visibility,
 * blocks saving and printing while a download runs. Saving queues the viewer's stream as an upload
 * task, asking first for a name when the document is new; open, print, close and possible
 * screen-capture events are reported through DocumentHelper.
 */
package com.belvivik.vault;

import com.belvivik.common.enumeration.LogDocumentEventType;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.BusyIndicator;
import com.belvivik.vault.controls.MessageCtl;
import com.belvivik.vault.controls.WindowButtons;
import com.belvivik.vault.controls.WindowResizeButton;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.dialog.DialogEvent;
import com.belvivik.vault.dialog.DialogEventHandler;
import com.belvivik.vault.dialog.DialogHelper;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.dialog.Prompt;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.DocumentItem;
import com.belvivik.vault.document.DocumentType;
import com.belvivik.vault.document.DocumentTypeHelper;
import com.belvivik.vault.document.PathFactory;
import com.belvivik.vault.document.UploadTask;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.i18n.ResourceBundleManager;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.SubFolderModel;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vault.viewer.EmbeddedViewer;
import com.belvivik.vault.viewer.ImageViewer;
import com.belvivik.vault.viewer.MarkdownViewer;
import com.belvivik.vault.viewer.MediaViewer;
import com.belvivik.vault.viewer.PdfViewer;
import com.belvivik.vault.viewer.TextViewer;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;
import com.belvivik.vaultproxy.ws.proxy.util.SecureCacheInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Locale;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.DepthTest;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToolBar;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Chrome-less window for displaying documents.
 */
public class DocumentView extends Stage implements LocaleChangeListener, DialogSource, BusyIndicator {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(DocumentView.class);
    private final DocumentHelper documentHelper = new DocumentHelper();
    /**
     * Viewer or editor shown in the window centre. It stays null until a download finishes or a
     * new document is created, and it is never set for audio, video or unsupported types, so every
     * use checks it for null.
     */
    private EmbeddedViewer viewer = null;
    private Scene scene;
    private BorderPane root;
    private ToolBar toolBar;
    private WindowResizeButton windowResizeButton;
    private WindowButtons windowButtons;
    /**
     * Content stream returned by the download; it is rewound to position 0 before the viewer reads
     * it.
     */
    private SecureCacheInputStream datastream;
    private Button saveButton = new Button();
    private Button printButton = new Button();
    private Document doc;
    /**
     * Client-side type taken from the file extension; it picks Markdown versus plain text and
     * decides which editor a new document gets.
     */
    private DocumentType type;
    /**
     * Server-side type derived from type. It chooses the window size, the toolbar variant, the
     * viewer class and which types save and print accept. It must be set before buildMainStage
     * runs, because that method switches on it.
     */
    private com.belvivik.vaultcommon.enumeration.DocumentType docType;
    protected HBox statusBox = new HBox();
    public static final int TOP_BAR_WIDTH = 33;
    public static final int MEDIA_PLAYER_DEFAULT_WIDTH = 680;
    public static final int MEDIA_PLAYER_DEFAULT_HEIGHT = 313;
    protected Locale userLocale;
    /**
     * True for a pseudo document that has not been uploaded yet; it decides whether init downloads
     * or creates an editor, and whether saving asks for a name first.
     */
    private boolean newFile = false;
    private HBox progressIndBox;
    private ProgressBar progressBar;
    private Label progressMsg;
    /**
     * Held weakly so this window does not keep the subfolder reachable; each upload task gets
     * whatever get() returns at save time, which is null once the SubFolder is no longer strongly
     * reachable elsewhere.
     */
    private WeakReference<SubFolder> sfRef = null;
    /**
     * The model is used to reject a new name that already exists; folder supplies the parent paths
     * when a new document is named.
     */
    private SubFolderModel model;
    private Document folder;
    private final DialogHelper dialogHelper = new DialogHelper();
    private final MessageCtl msgBar = new MessageCtl();
    /**
     * Position in the toolbar items where custom items are inserted, just before the stub region
     * and the window buttons.
     */
    private int stubIndex;

    /**
     * Leaves every widget unset; init must be called before the window is shown or any other
     * method is used, since the scene, root and toolbar are only built there.
     */
    public DocumentView() {
    }

    public DocumentView(Document doc, SubFolder sf, boolean newFile) {
        init(doc, sf, newFile);
    }

    /**
     * The steps run in a fixed order: the progress widgets come first because setBusy and the
     * toolbar use them, the types are resolved before buildMainStage because it switches on
     * docType, and shortcuts are attached only after buildMainStage has created the scene.
     */
    public void init(Document doc, SubFolder sf, boolean newFile) {
        this.doc = doc;
        this.sfRef = new WeakReference<>(sf);
        this.newFile = newFile;
        // sf must be non-null, since its model and folder are read at once.
        this.model = sf.getModel();
        this.folder = sf.getFolder();

        initStyle(StageStyle.UTILITY);
        initStyle(StageStyle.UNDECORATED);
        initStyle(StageStyle.TRANSPARENT);
 
        progressBar = new ProgressBar();
        progressBar.setMinWidth(180);
        progressBar.setPrefWidth(180);
        progressBar.setMaxWidth(180);
        progressBar.setMinHeight(16);
        progressBar.setPrefHeight(16);
        progressBar.setMaxHeight(16);
        progressMsg = new Label();
        progressIndBox = new HBox();
        progressIndBox.setAlignment(Pos.CENTER);
        progressMsg.setStyle("-fx-text-fill: white;");
        Label space = new Label(" ");
        progressIndBox.getChildren().addAll(progressBar, space, progressMsg);
        // Hides the progress widgets so isBusy starts false; the save and print buttons touched at
        // this point are the field placeholders, which buildMainToolBar later replaces.
        setBusy(false);

        logger.debug("Setting document. owner={}, fullName={}, filename={}", doc.getOwner(), doc.getFullName(), doc.getFileName());

        // The selected item's extension takes precedence; the document's own extension is used
        // only when no item is selected.
        DocumentItem selectedItem = doc.getSelectedItem();
        if (selectedItem != null) {
            type = DocumentTypeHelper.getDocumentType(selectedItem.getExtension());
        } else {
            type = DocumentTypeHelper.getDocumentType(doc.getExtension());
        }
        docType = DocumentTypeHelper.getServerDocumentType(type);

        buildMainStage(this);
        setupShortcutKeys();
        if (!newFile) {
            downloadDocument();
        } else {
            // New "pseudo" document
            createNewDocument();
        }
    }

    private void setupShortcutKeys() {
        // One handler serves all shortcuts, and the first matching branch wins, so order matters.
        // Ctrl or Cmd+S is matched before the Shift+shortcut screen-capture test, so Ctrl+Shift+S
        // still saves. Page Down and Page Up with a modifier are caught by the last-page and
        // first-page branches before the plain next-page and previous-page branches.
        scene.setOnKeyPressed((KeyEvent event)
                -> {
            // Escape hides whatever the dialog helper is showing and stops the key from going
            // further.
            if (event.getCode() == KeyCode.ESCAPE) {
                //Escape key
                getDialogHelper().hide();
                event.consume();
                return;
            } else if (event.getCode() == KeyCode.Q && event.isMetaDown()) {
                // MAC OS
                event.consume();
                // The key was consumed above with no action, so Cmd+Q does nothing in this window.
                return;
            } else if ((event.getCode() == KeyCode.W && (event.isMetaDown() || event.isControlDown())) || (event.getCode() == KeyCode.F4 && event.isAltDown())) {
                // Cmd/Ctrl+W and Alt+F4 go through close(), so unsaved edits still trigger the
                // confirmation.
                logger.debug("Closing window.");
                event.consume();
                close();
                return;
            } else if (event.getCode() == KeyCode.S && event.isShortcutDown()) {
                // Firing the button instead of calling saveDocument means nothing happens while
                // setBusy has disabled it. On non-text documents the button is only hidden, not
                // disabled, so saveDocument runs and logs that the type has no editor.
                saveButton.fire();
                event.consume();
                return;
            } else if ((event.isShiftDown() && event.isShortcutDown()) || (event.getCode() == KeyCode.DIGIT3 && event.isShortcutDown()) || (event.getCode() == KeyCode.DIGIT4 && event.isShortcutDown())) {
                // User may have taken a screen shot, record event...
                documentHelper.sendEvent(doc, LogDocumentEventType.SCREEN, 0);
                // Any key held with both Shift and the shortcut modifier, or shortcut+3 or
                // shortcut+4, is logged as a possible screen capture with status 0. The event is
                // not consumed, so it still reaches other handlers.
                return;
            } else if ((event.getCode() == KeyCode.PLUS && (event.isMetaDown() || event.isControlDown()))
                    || (event.getCode() == KeyCode.EQUALS && (event.isMetaDown() || event.isControlDown()))) {
                logger.debug("Zooming In.");
                // The zoom and paging keys do nothing while no viewer exists, but they are still
                // consumed.
                if (viewer != null) {
                    viewer.zoomIn();
                }
                event.consume();
                return;
            } else if (event.getCode() == KeyCode.MINUS && (event.isMetaDown() || event.isControlDown())) {
                logger.debug("Zooming Out.");
                if (viewer != null) {
                    viewer.zoomOut();
                }
                event.consume();
                return;
            } else if ((event.getCode() == KeyCode.DOWN && event.isMetaDown() && event.isControlDown())
                    || (event.getCode() == KeyCode.PAGE_DOWN && event.isMetaDown() && event.isControlDown())
                    || (event.getCode() == KeyCode.PAGE_DOWN && (event.isMetaDown() || event.isControlDown()))) {
                logger.debug("Last Page.");
                if (viewer != null) {
                    viewer.lastPage();
                }
                event.consume();
                return;
            } else if ((event.getCode() == KeyCode.UP && event.isMetaDown() && event.isControlDown())
                    || (event.getCode() == KeyCode.PAGE_UP && event.isMetaDown() && event.isControlDown())
                    || (event.getCode() == KeyCode.PAGE_UP && (event.isMetaDown() || event.isControlDown()))) {
                logger.debug("First Page.");
                if (viewer != null) {
                    viewer.firstPage();
                }
                event.consume();
                return;
            } else if ((event.getCode() == KeyCode.DOWN && (event.isMetaDown() || event.isControlDown()))
                    || (event.getCode() == KeyCode.PAGE_DOWN)) {
                // Plain Page Down lands here only because Page Down with Cmd or Ctrl was already
                // taken by the last-page branch above.
                logger.debug("Next Page.");
                if (viewer != null) {
                    viewer.nextPage();
                }
                event.consume();
                return;
            } else if ((event.getCode() == KeyCode.UP && (event.isMetaDown() || event.isControlDown()))
                    || (event.getCode() == KeyCode.PAGE_UP)) {
                // Likewise, plain Page Up reaches this branch because the modified Page Up goes to
                // the first page.
                logger.debug("Previous Page.");
                if (viewer != null) {
                    viewer.prevPage();
                }
                event.consume();
                return;
            }
        });

    }

    public Button getCloseBtn() {
        // windowButtons exists only after buildMainToolBar, so calling this before init throws a
        // NullPointerException.
        return this.windowButtons.getCloseBtn();
    }

    @Override
    public DialogHelper getDialogHelper() {
        return dialogHelper;
    }

    private void createNewDocument() {
        // Create the new viewer/editor
        switch (type) {
            case Text:
                viewer = new TextViewer();
                break;
            case Markdown:
                viewer = new MarkdownViewer(this);
                break;

            default:
                logger.error("No embedded editor for document type:{}", type.toString());
                return;
        }

        // The viewer's page label goes into the status bar, and getViewer(null) builds an empty
        // editor because a new document has no stream.
        statusBox.getChildren().add(viewer.pageLabel);
        ScrollPane viewerPanel = viewer.getViewer(null);
        root.setCenter(viewerPanel);
        viewer.resizeToFit();
        // Printing is enabled directly here, since there is no download to wait for.
        printButton.setDisable(false);
    }

    public DocumentType getType() {
        return type;
    }

    public EmbeddedViewer getViewer() {
        return viewer;
    }

    private void downloadDocument() {

        DocumentItem selItem = doc.getSelectedItem();
        // Without a selected item there is nothing to request, so the error is shown with the same
        // fixed code used for a null result, and no task is dispatched.
        if (selItem == null) {
            logger.error("No item.");
            processError(doc.getFileName(), 100007);
            return;
        }

        // Print visibility follows isPrintable. Because setBusy re-enables the button only for
        // printable documents, a non-printable document keeps it hidden and disabled.
        if (doc.isPrintable()) {
            printButton.setDisable(false);
            printButton.setVisible(true);
        } else {
            printButton.setDisable(true);
            printButton.setVisible(false);
        }
        // The owner, path and document id come from the document, and the rest comes from the
        // selected item. The request's document type is recomputed from the item's extension by
        // the same two helper calls init uses.
        DownloadDocumentRequest req = new DownloadDocumentRequest();
        req.setOwner(doc.getOwner());
        req.setPath(doc.getRemotePath());
        req.setDocumentId(doc.getDocumentId());
        req.setItemId(selItem.getItemId());
        req.setRevision(selItem.getRevision());
        req.setDataLength(selItem.getSize());
        req.setType(selItem.getItemType());
        req.setExtension(selItem.getExtension());
        req.setDocumentType(DocumentTypeHelper.getServerDocumentType(DocumentTypeHelper.getDocumentType(selItem.getExtension())));

        // Busy is set before dispatch, so save and print are refused until onCompleted clears it.
        setBusy(true);
        ProxyTask task = new ProxyTask(req, TextHelper.get("msgDownloading")) {
            @Override
            public void onCompleted(ServiceProxyResult res) {
                // Busy is cleared on both paths. A null result or any non-zero status shows a
                // warning; the fixed fallback code is used only when there is no result at all.
                setBusy(false);

                if (res == null || res.getStatus() != 0) {
                    int status = 100007;
                    if (res != null) {
                        status = res.getStatus();
                    }
                    processError(doc.getFileName(), status);
                } else {
                    // A zero status is taken to mean the result is a DownloadDocumentResult; its
                    // stream is kept in datastream before the viewer is built from it.
                    DownloadDocumentResult dres = (DownloadDocumentResult) res;
                    datastream = dres.getStream();
                    downloadDocumentCompleted(doc.getExtension(), res.getStatus());
                }
            }

            @Override
            protected void updateProgressMessage(ProgressChangeEvent event) {
                // Progress is the ratio of done to total, and above 0.90 the message switches to
                // decrypting. For example, 950 of 1000 gives 0.95 and shows the decrypting text,
                // while 900 of 1000 gives exactly 0.90 and still shows downloading. With a zero
                // total, the double division yields NaN for zero progress, which shows
                // downloading, or Infinity otherwise, which shows decrypting.
                double progress = (double) event.getProgress() / (double) event.getTotal();
                if (progress > 0.90) {
                    updateMessage(TextHelper.get("msgDecrypting"));
                } else {
                    updateMessage(TextHelper.get("msgDownloading"));
                }
            }
        };

        // Setup the progress indicator...
        bindProgress(task.progressProperty());
        // Binding makes the toolbar progress bar and label follow the task's own progress and
        // message properties, which updateMessage above feeds.
        bindBusyMessage(task.messageProperty());

        // The flow continues in onCompleted once the task manager runs the task.
        TaskManager.getInstance().dispatch(task);
    }

    private void downloadDocumentCompleted(String extension, int status) {

        // The viewer class is chosen by server-side type; only TEXT is split further, using the
        // client type to pick Markdown over plain text.
        switch (docType) {
            case PDF:
                logger.debug("PDF type, creating viewer for: {}", doc.getFileName());
                viewer = new PdfViewer();
                break;
            case IMAGE:
                viewer = new ImageViewer();
                break;
            case TEXT:
                // Markdown and Text documents
                if (type == DocumentType.Markdown) {
                    viewer = new MarkdownViewer(this);
                } else {
                    viewer = new TextViewer();
                }
                break;
            case VIDEO:
            case AUDIO: {
                // Audio and video are not shown from the stream. The document is exported to a
                // temp path built from the extension passed in, which is the document's, not the
                // selected item's, and viewer is not set here, so the block below is skipped.
                String fname = SettingsManager.getInstance().getTempPath(extension);
                documentHelper.exportVideoFile(fname, doc, root);
                break;
            }
            default:
                logger.error("No embedded viewer for document type: {}", type.toString());
                break;
        }
        if (viewer != null) {
            statusBox.getChildren().add(viewer.pageLabel);
            // The stream is rewound so the viewer reads it from the start.
            datastream.setPosition(0);
            ScrollPane viewerPanel = viewer.getViewer(datastream);
            root.setCenter(viewerPanel);
        }

        // The open event is sent for every type, including those without a viewer. It carries the
        // status from onCompleted, which is always zero on this path.
        documentHelper.sendEvent(doc, LogDocumentEventType.OPEN, status);
        setBusy(false);
    }

    public void showWarning(String s) {
        msgBar.showWarning(s);
    }

    public void showNotification(String key, Object... args) {
        msgBar.showNotification(key, args);
    }

    private void processError(String fname, int status) {
        // Shows the errorDownloadDocument message with the file name and the status converted to
        // text by StatusCode.
        msgBar.showWarning("errorDownloadDocument", fname, StatusCode.toString(status));
    }

    public void buildMainStage(Stage stage) {
        // Registers for locale changes; forceClose removes this registration.
        ResourceBundleManager.getInstance().addListener(this);

        stage.setResizable(true);

        StackPane prime = new StackPane();

        // Media types get a 680 by 313 window and all other types 1070 by 700; the same pair is
        // used for the resize button here and for the scene below.
        switch (docType) {
            case VIDEO:
            case AUDIO:
                windowResizeButton = new WindowResizeButton(stage, MEDIA_PLAYER_DEFAULT_WIDTH, MEDIA_PLAYER_DEFAULT_HEIGHT);
                break;
            default:
                windowResizeButton = new WindowResizeButton(stage, 1070, 700);
        }

        // The resize button is unmanaged, so it is placed by hand in the bottom-right corner after
        // each layout pass. For example, a 16-pixel-wide button in a 1070-wide root lands at x
        // 1054.
        root = new BorderPane() {
            @Override
            protected void layoutChildren() {
                super.layoutChildren();
                windowResizeButton.autosize();
                windowResizeButton.setLayoutX(getWidth() - windowResizeButton.getLayoutBounds().getWidth());
                windowResizeButton.setLayoutY(getHeight() - windowResizeButton.getLayoutBounds().getHeight());
            }
        };
        root.getStyleClass().add("application");

        root.setId("root");

        prime.setDepthTest(DepthTest.DISABLE);
        prime.getChildren().add(root);

        boolean isMedia = false;
        switch (docType) {
            case VIDEO:
            case AUDIO:
                scene = new Scene(prime, 680, 313);
                isMedia = true;
                break;
            default:
                scene = new Scene(prime, 1070, 700);
        }
        ResourceHelper.setStylesheets(scene, "Kryptos.css", "Dialog.css");

        // The dialog layer is added after root in the StackPane, so dialogs from dialogHelper draw
        // over the document.
        prime.getChildren().add(dialogHelper.getContent());

        buildMainToolBar(stage, isMedia);

        root.setTop(toolBar);

        statusBox.getStyleClass().add("statusbar");
        VBox bottomBox = new VBox();
        // The message bar sits above the status bar, which holds the viewer's page label.
        bottomBox.getChildren().addAll(msgBar, statusBox);
        root.setBottom(bottomBox);

        windowResizeButton.setManaged(false);

        root.getChildren().add(windowResizeButton);

        // A window-system close request is consumed and the window is minimized instead; the
        // window only actually closes through close() or forceClose().
        setOnCloseRequest((en) -> {
            en.consume();
            this.setIconified(true);
        });

        stage.setScene(scene);
    }

    private void saveDocument() {
        // Saving is refused while busy. Only TEXT documents are saved, and only when the viewer
        // exists, has a stream, is dirty and has content.
        if (isBusy()) {
            logger.warn("Document window is still busy.");
            return;
        }
        switch (docType) {
            case TEXT: {
                if (viewer == null || viewer.getInputStream() == null) {
                    logger.warn("Document viewer or data is not present.");
                    return;
                }

                // If document has not changed, don't do anything
                if (!viewer.isDirty()) {
                    logger.debug("doc hasn't changed.");
                    return;
                }

                final DocumentView view = this;
                InputStream is = viewer.getInputStream();
                Boolean hasData = viewer.hasContent();
                logger.debug("before save, doc filename:{}, hasContent: {}", doc.getFileName(), hasData);
                if (!hasData) {
                    logger.warn("Document is empty.");
                    showWarning(TextHelper.get("errEmptyDoc"));
                    return;
                }

                if (docType.equals(com.belvivik.vaultcommon.enumeration.DocumentType.TEXT)) {
                    try {
                        // The document size is updated from available() on the viewer's stream
                        // before upload; if that throws, the error is only logged and the old size
                        // is kept.
                        doc.setSize((long) is.available());
                    } catch (IOException e) {
                        logger.error("Unable to get is size: ", e);
                    }
                }

                // Check if new doc
                if (newFile) {
                    // A new document needs a name first, so its upload waits for the prompt's OK
                    // handler; an existing document is queued straight away as an edit.
                    logger.debug("Saving new document.");
                    getPrompt(is, view).show();
                } else {
                    logger.debug("upload edited doc: {}", doc);
                    // Upload doc
                    addUploadTask(doc, is, view, false);
                }
                break;
            }
            default:
                logger.error("No viewer/inputstream for document type:{}", type.toString());
        }
    }

    @NotNull
    private UploadTask createUploadTask(Document doc, InputStream is, DocumentView view, boolean newFile) {
        // Bundles the stream with this view and the subfolder from the weak reference; the newFile
        // flag marks the upload as a first save.
        UploadTask uploadTask = new UploadTask();
        uploadTask.setDocument(doc);
        uploadTask.setStream(is);
        uploadTask.setDocumentView(view);
        uploadTask.setSubFolder(sfRef.get());
        uploadTask.setNewDoc(newFile);
        return uploadTask;
    }

    private void addUploadTask(Document doc, InputStream is, DocumentView view, boolean newFile) {
        UploadTask uploadTask = createUploadTask(doc, is, view, newFile);

        // Add to task queue...
        if (!Vault.getInstance().getDocumentUploader().addTask(uploadTask)) {
            // A task the uploader refuses is only logged here, with no message to the user.
            logger.warn("Failed to add upload task");
        }
    }

    @NotNull
    private Prompt getPrompt(InputStream is, DocumentView view) {
        final Prompt prompt = new Prompt(this, "newFilenameTitle", "newFilename");
        prompt.setOnOk(new DialogEventHandler() {
            @Override
            public void handle(DialogEvent event) {
                // The entered name is trimmed, then rejected if StringUtil finds it invalid or the
                // subfolder model already holds a document with that name. In either case a
                // warning is shown and nothing is uploaded.
                String msg = null;
                String newName = prompt.getPromptResult();
                if (newName != null) {
                    newName = newName.trim();
                }
                if (!StringUtil.isValidDocumentName(newName)) {
                    msg = TextHelper.get("errInvalidDocName");
                } else if (model.findDocumentByName(newName) != null) {
                    msg = TextHelper.get("documentSaveAsExistsError", newName);
                }

                if (!StringUtil.isNullOrEmpty(msg)) {
                    showWarning(msg);
                    return;
                } else {
                    // Build the paths of the new document inside the folder
                    String parentPath = folder.getRemotePath();
                    assert newName != null;
                    // Both paths join a folder path with the new name: the remote path under the
                    // folder's remote path, and the full name under the folder's full name.
                    String newRemotePath = PathFactory.getFilePath(parentPath, newName);
                    String newFullPath = PathFactory.getFilePath(folder.getFullName(), newName);

                    // Update document object properties
                    doc.setTitle(newName);
                    // These setters change the same Document the toolbar title label is bound to
                    // and that the upload task receives.
                    doc.setFileName(newName);
                    doc.setFullName(newFullPath);
                    doc.setRemotePath(newRemotePath);
                    doc.setRevision(0); // This is a new document

                    // Upload doc
                    addUploadTask(doc, is, view, true);
                }
            }
        });
        return prompt;
    }

    private void printDocument() {
        // Printing uses the same guards as saving but accepts PDF, IMAGE and TEXT. After
        // viewer.print it logs a print event with status 0 and shows a notification.
        if (isBusy()) {
            logger.warn("Document window is still busy.");
            return;
        }
        switch (docType) {
            case PDF:
            case IMAGE:
            case TEXT:
                if (viewer == null || viewer.getInputStream() == null) {
                    logger.warn("Document viewer or data is not present.");
                    return;
                }
                final DocumentView view = this;
                InputStream is = viewer.getInputStream();
                Boolean hasData = viewer.hasContent();
                logger.debug("before save, doc filename: {}, hasContent: {}", doc.getFileName(), hasData);
                if (!hasData) {
                    logger.warn("Document is empty.");
                    showWarning(TextHelper.get("errEmptyDoc"));
                    return;
                }
                viewer.print(doc.getFileName());
                documentHelper.sendEvent(doc, LogDocumentEventType.PRINT, 0);
                showNotification("documentPrinting", doc.getFileName());
                break;
            default:
                logger.error("No viewer/inputstream for document type:{}", type);
        }
    }

    private void buildMainToolBar(final Stage stage, boolean isMedia) {
        // The toolbar is built only once; a second call keeps the existing toolbar, buttons and
        // stubIndex.
        if (toolBar != null) {
            return;
        }
        toolBar = new ToolBar();

        if (!isMedia) {
            toolBar.setId("mainToolBar");
        } else {
            // Media windows get their own toolbar id and a width pinned to the 680-pixel player
            // default.
            toolBar.setId("mediaToolBar");
            toolBar.setMinWidth(MEDIA_PLAYER_DEFAULT_WIDTH);
            toolBar.setPrefWidth(MEDIA_PLAYER_DEFAULT_WIDTH);
            toolBar.setPrefWidth(MEDIA_PLAYER_DEFAULT_WIDTH);
        }

        ImageView logo = ResourceHelper.getImageView("Logo3DSmall.png");
        HBox.setMargin(logo, new Insets(0, 0, 0, 5));
        toolBar.getItems().add(logo);

        final ImageView saveImageDarkened = ResourceHelper.getImageView("document-save.png");
        final ImageView saveImage = ResourceHelper.getImageView("document-save-mo.png");

        // Replaces the placeholder created with the field, so the handlers and setBusy act on the
        // button that is actually in the toolbar from here on.
        saveButton = new Button();
        saveButton.setId("saveButton");
        saveButton.setMaxHeight(Double.MAX_VALUE);
        saveButton.setGraphic(saveImageDarkened);

        // Hovering swaps between the two images.
        saveButton.setOnMouseEntered((MouseEvent event) -> {
            saveButton.setGraphic(saveImage);
        });
        saveButton.setOnMouseExited((MouseEvent event) -> {
            saveButton.setGraphic(saveImageDarkened);
        });
        saveButton.setOnAction((ActionEvent event) -> {
            saveDocument();
        });

        // Only TEXT documents get a save button in the toolbar; for other types it is hidden and
        // never added.
        if (docType != com.belvivik.vaultcommon.enumeration.DocumentType.TEXT) {
            saveButton.setVisible(false);
        } else {
            toolBar.getItems().add(saveButton);
        }

        final ImageView printImageDarkened = ResourceHelper.getImageView("document-print.png");
        final ImageView printImage = ResourceHelper.getImageView("document-print-mo.png");

        printButton = new Button();
        printButton.setId("printButton");
        printButton.setMaxHeight(Double.MAX_VALUE);
        printButton.setGraphic(printImageDarkened);
        printButton.setOnMouseEntered((MouseEvent event) -> {
            printButton.setGraphic(printImage);
        });
        printButton.setOnMouseExited((MouseEvent event) -> {
            printButton.setGraphic(printImageDarkened);
        });
        printButton.setOnAction((ActionEvent event) -> {
            printDocument();
        });
        toolBar.getItems().add(printButton);
        // Starts disabled; downloadDocument, createNewDocument or setBusy enable it later.
        printButton.setDisable(true);

        Label l = new Label();
        // Bound to the document's file name property, so the title follows that property.
        l.textProperty().bind(doc.fileNameProperty());
        l.setStyle("-fx-text-fill: white; -fx-padding: 0px 0px 0px 6px;");
        toolBar.getItems().add(l);

        toolBar.getItems().add(progressIndBox);

        Region fillerBlock = new Region();
        HBox.setHgrow(fillerBlock, Priority.ALWAYS);
        toolBar.getItems().add(fillerBlock);

        fillerBlock = new Region();
        HBox.setHgrow(fillerBlock, Priority.ALWAYS);
        toolBar.getItems().add(fillerBlock);

        toolBar.setPrefHeight(TOP_BAR_WIDTH);
        toolBar.setMinHeight(TOP_BAR_WIDTH);
        toolBar.setMaxHeight(TOP_BAR_WIDTH);
        GridPane.setConstraints(toolBar, 0, 0);

        Region stubBlock = new Region();
        HBox.setHgrow(stubBlock, Priority.ALWAYS);
        toolBar.getItems().add(stubBlock);
        // Recorded after the stub is added. For a TEXT document the items are logo, save, print,
        // title, progress, two fillers and the stub, so stubIndex is 7; without the save button it
        // is 6.
        stubIndex = toolBar.getItems().indexOf(stubBlock);

        // add the window buttons
        this.windowButtons = WindowButtons.getInstance(stage, toolBar);
        toolBar.getItems().add(windowButtons);
    }

    public void addCustomToolbarItem(Node button) {
        // Inserting at stubIndex pushes the stub and window buttons to the right, but stubIndex is
        // not advanced. Each later item therefore goes before earlier ones: adding A and then B
        // gives B, A, stub.
        toolBar.getItems().add(stubIndex, button);
    }

    @Override
    public void close() {
        // Asks for confirmation only when a viewer has unsaved changes; forceClose then runs only
        // from the dialog's OK handler.
        if (viewer != null && viewer.isDirty()) {
            final Confirm dialog = new Confirm(this, "titleDocumentModified", "msgDocumentModified");
            dialog.setOnOk((evt) -> {
                forceClose();
            });
            dialog.show();
        } else {
            forceClose();
        }
    }

    public void forceClose() {
        // Skips the dirty check. It unregisters from the main UI and the locale manager, stops
        // playback if a media control fills the centre, clears temporary files and logs a close
        // event before the stage closes.
        logger.debug("Closing document view for {}", doc.getFullName());
        msgBar.stopTimer();
        MainUI.getInstance().removeOpenDocumentView(this);
        // Cleanup if closed while playing
        if (getRoot().getCenter() != null && getRoot().getCenter() instanceof MediaViewer.MediaControl) {
            ((MediaViewer.MediaControl) getRoot().getCenter()).stopPlaying();
        }
        ResourceBundleManager.getInstance().removeListener(this);
        Vault.getInstance().clearTempFiles();
        documentHelper.sendEvent(doc, LogDocumentEventType.CLOSE, 0);
        super.close();
    }

    public Document getDocument() {
        return doc;
    }

    public void setDoc(Document doc) {
        this.doc = doc;
    }

    public boolean isNewFile() {
        return newFile;
    }

    public void setNewFile(boolean newFile) {
        this.newFile = newFile;
    }

    /**
     * Callback
     */
    @Override
    public void localeChanged(Locale oldLocale, Locale newLocale) {
    }

    public BorderPane getRoot() {
        return root;
    }


    /**
     * Returns the busy property
     *
     * @return true if the document view is busy
     */
    @Override
    public boolean isBusy() {
        // Busy is not stored separately; it is read back from the progress bar visibility that
        // setBusy sets.
        return progressBar.isVisible();
    }

    /**
     * Sets the busy state
     *
     * @param busy set to true to enable the busy state
     */
    @Override
    public void setBusy(boolean busy) {
        progressBar.setVisible(busy);
        progressMsg.setVisible(busy);
        // The save button is toggled for every document, but the print button only for printable
        // ones, so a non-printable document's print button stays as downloadDocument left it.
        saveButton.setDisable(busy);
        if (doc != null && doc.isPrintable()) {
            printButton.setDisable(busy);
        }
    }

    /**
     * Sets the content (text)
     *
     * @param text sets the busy text
     */
    @Override
    public void setBusyContent(String text) {
        // Only usable while the label is unbound, because after bindBusyMessage JavaFX refuses a
        // direct set on the bound text property.
        progressMsg.setText(text);
    }

    /**
     * Sets the content (custom node)
     *
     * @param node sets the custom node
     */
    @Override
    public void setBusyContent(Node node) {
        // Ignored
    }


    /**
     * Binds the progress property of the busy control
     * @param property the property to bind
     */
    @Override
    public void bindProgress(ObservableValue<? extends Number> property) {
        // Binds rather than sets, so the bar follows the given value until another binding
        // replaces it.
        progressBar.progressProperty().bind(property);
    }

    /**
     * Binds the busy message to a property
     *
     * @param message the property to bind
     */
    @Override
    public void bindBusyMessage(ObservableValue<? extends String> message) {
        progressMsg.textProperty().bind(message);
    }
}
