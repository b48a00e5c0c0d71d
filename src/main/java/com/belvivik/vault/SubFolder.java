/*
 * Base JavaFX view for one vault folder: it stacks scrollable content, context help and a busy
 * overlay, and gives each document node selection, click, context-menu and drag-and-drop handling.
 * Loading sets the model busy, dispatches a ProxyTask request through TaskManager, and in the
 * completion callback turns the reply into Document objects, calls model.replaceItems and clears
 * busy again. Model listeners then pass the complete list or selection to the subclass hooks
 * onDocumentListChanged and onSelectionChanged, which subclasses implement along with createView.
 * Top-level inbox and outbox listings are first collected into a shared per-key store through
 * static SubFolderModel methods and then read back by key. buildView must run before the view is
 * used, and it is guarded so it builds only once.
 */
package com.belvivik.vault;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.ContextHelpView;
import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.controls.SubFolderFactory;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.document.FolderTypeHelper;
import com.belvivik.vault.document.PathFactory;
import com.belvivik.vault.i18n.LocaleChangeListener;
import com.belvivik.vault.model.SubFolderModel;
import com.belvivik.vault.model.SubFolderModelFactory;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetOutboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetOutboxItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.MoveDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.MoveFolderRequest;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.ScrollPane;
import javafx.scene.effect.GaussianBlur;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.Background;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.StackPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply the node tree through createView and react to model changes through the two
 * list hooks. Remote loading, renaming, opening and click handling are shared here. localeChanged
 * re-renders the text-bearing parts when the language changes.
 */
public abstract class SubFolder implements LocaleChangeListener {
    private static final long serialVersionUID = 1L;
    private static final Logger logger = LogManager.getLogger(SubFolder.class);

    /**
     * Used to upload dropped files and to open a licensed document.
     */
    private DocumentHelper documentHelper = new DocumentHelper();

    /**
     * Set at the end of buildView. It is read both before and inside the locker block so that
     * concurrent callers build the view only once.
     */
    protected boolean initialized = false;
    /**
     * Guards only buildView; the timer state has its own lock, timerLock.
     */
    protected Object locker = new Object();

    /**
     * Root node returned by getView. It holds the scroll pane, the context help and the busy
     * overlay, stacked in that order.
     */
    protected StackPane base = new StackPane();
    /**
     * Wraps the node from createView and is blurred while the model is busy.
     */
    protected ScrollPane view = new ScrollPane();
    /**
     * Overlay whose visibility is bound to the model's busy property in setupBusyIndicator.
     */
    protected BorderPane busyIndicatorView = new BorderPane();
    protected ProgressIndicator progressInd = new ProgressIndicator();
    /**
     * isUploadInProgress treats any value above zero as an upload in flight, and the drop handler
     * refuses new files until the count returns to zero.
     */
    protected AtomicInteger concurrentUploadCount = new AtomicInteger();  // declared here for all subclasses to use
    /**
     * Computed in initDragAndDrop from the folder type and rights.
     */
    public boolean enableDragAndDrop = false;

    /**
     * Set to true when the inbox request completes, whether it succeeded or failed.
     */
    protected boolean shareToUserDataLoaded = false;

    protected SubFolderModel model;
    /**
     * The layout menu currently tracked for the empty area, or null. A new one replaces it on each
     * request.
     */
    protected ContextMenu contextMenu = null;

    /**
     * Guards timer and timerTasks together, so clearing and scheduling cannot interleave.
     */
    private Object timerLock = new Object();
    /**
     * Runs delayed single-click tasks on its own background thread. clear sets it to null and
     * getTimer recreates it lazily.
     */
    private Timer timer = new Timer();
    /**
     * Pending show-details task per document, so a later click on the same document can find and
     * cancel it.
     */
    private Map<Document, TimerTask> timerTasks = new HashMap<>();

    /**
     * Time in milliseconds that the click handler compares against clickInterval.
     */
    private long lastClick = 0;
    /**
     * Delay in milliseconds before a single click shows document details.
     */
    private final long clickInterval = 250;

    /**
     * Looks up the model for the named folder and registers this view with it, so the model and
     * its view point at each other.
     */
    public SubFolder(String folderName) {
        model = SubFolderModelFactory.getInstance().getModel(folderName);
        model.setView(this);
    }

    /**
     * Same as the name-based constructor, but the model is keyed by the folder Document.
     */
    public SubFolder(Document folder) {
        model = SubFolderModelFactory.getInstance().getModel(folder);
        model.setView(this);
    }

    /**
     * Cancels every pending click task and stops the timer thread. A cancelled java.util.Timer
     * cannot take new tasks, so the field is nulled and getTimer builds a fresh timer if a click
     * arrives later.
     */
    public void clear() {
        logger.debug("Clearing subfolder {}.", getName());
        synchronized (timerLock) {
            for (TimerTask task : timerTasks.values()) {
                task.cancel();
            }
            timerTasks.clear();

            if (timer != null) {
                // purge drops the cancelled tasks from the queue before the timer itself is
                // cancelled.
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
    }

    /**
     * Takes timerLock itself. Callers that already hold the lock re-enter it without blocking,
     * because Java monitors are reentrant.
     */
    private Timer getTimer() {
        synchronized (timerLock) {
            if (timer == null)
                timer = new Timer();
            return timer;
        }
    }

    /**
     * Builds the subclass's content node; buildView calls it once and wraps the result in the
     * scroll pane.
     */
    public abstract Node createView();

    /**
     * Called with the full current document list on first build, on every model list change and on
     * a locale change.
     */
    public abstract void onDocumentListChanged(List<Document> data);

    /**
     * Called with the full current selection on first build and on every selection change.
     */
    public abstract void onSelectionChanged(List<Document> selectedDocs);

    /**
     * Steps run in a fixed order. The busy overlay is bound first. The content is then created and
     * given the current documents and selection before setListeners registers the listeners, so
     * the subclass sees existing data even though no change event fired for it. For any type other
     * than Search, initDragAndDrop calls getFolder(), so the model must already hold a non-null
     * folder.
     */
    public void buildView() {
        if (initialized) return;
        synchronized (locker) {
            if (initialized) return;
            setupBusyIndicator();

            Node view = createView();
            this.view.getStyleClass().add("noborder-scroll-pane");
            this.view.setFitToWidth(true);
            this.view.setFitToHeight(true);
            this.view.setContent(view);
            this.view.setBackground(Background.EMPTY);
            onDocumentListChanged(getModel().getDocuments());
            onSelectionChanged(getModel().getSelectedDocuments());

            // Right-click on empty space shows a freshly built layout menu through getContextMenu,
            // which first hides any menu already tracked.
            base.setOnContextMenuRequested(event -> {
                getContextMenu().show(base, event.getScreenX(), event.getScreenY());
                event.consume();
            });

            // Primary click on empty space dismisses settings, help, the context menu and the
            // details split pane. Other buttons are only logged.
            base.setOnMouseClicked(event -> {
                if (event.getButton().equals(MouseButton.PRIMARY)) {
                    hideSettings();
                    hideHelp();
                    hideContextMenu();
                    MainUI.getInstance().closeSplitPane();
                    event.consume();
                }
                else {
                    logger.debug("Right click detected on main view base.");
                }
            });

            Node contextHelp = createContextHelp();
            // Child order sets stacking: content at the bottom, then help, then the busy overlay
            // on top, so the overlay covers everything while it is visible.
            base.getChildren().addAll(this.view, contextHelp, busyIndicatorView);

            // Drag-and-drop and the model listeners are wired last, after the content exists.
            initDragAndDrop();
            setListeners();

            initialized = true;
        }
    }

    /**
     * Subclasses may override this to supply a different help node; the result is stacked above
     * the content.
     */
    protected Node createContextHelp() {
        return new ContextHelpView(this);
    }

    private void hideSettings() {
        MainUI.getInstance().hideSettings();
    }

    private void hideHelp() {
        MainUI.getInstance().hideHelp();
    }

    /**
     * Fixes the spinner at 50x50 and binds overlay visibility to the model's busy property.
     * Because that property is bound, calling setVisible on busyIndicatorView directly would
     * throw, so visibility must change through setBusy.
     */
    private void setupBusyIndicator() {
        progressInd.setMinSize(50, 50);
        progressInd.setPrefSize(50, 50);
        progressInd.setMaxSize(50, 50);
        busyIndicatorView.setCenter(progressInd);
        busyIndicatorView.visibleProperty().bind(getModel().busyProperty());
        // Starts unblurred; the listener below reacts only to busy changes made after this point.
        view.setEffect(null);
        getModel().busyProperty().addListener((observable, oldValue, newValue) -> {
            // blur the content while busy
            if (newValue)
                view.setEffect(new GaussianBlur());
            else
                view.setEffect(null);
        });
    }

    /**
     * Builds a new layout menu on each call, hiding and dropping the previous one first so that at
     * most one is tracked. It is synchronized on this instance, as is hideContextMenu.
     */
    public synchronized ContextMenu getContextMenu() {
        if (contextMenu != null)
            hideContextMenu();
        contextMenu = ContextMenuHelper.getInstance().getLayoutContextMenu(this);

        return contextMenu;
    }

    /**
     * Does nothing when no menu is tracked. Otherwise it hides the menu and clears the reference,
     * so the next request builds a new one.
     */
    public synchronized void hideContextMenu() {
        if (contextMenu != null) {
            contextMenu.hide();
            contextMenu = null;
        }
    }

    /**
     * Each change event resends the whole list or selection rather than the delta, so the subclass
     * hooks always receive complete state. A subclass that overrides this must keep these
     * registrations or call super.
     */
    protected void setListeners() {
    	model.addDocumentListChangeListener(change -> {
            onDocumentListChanged(model.getDocuments());
        });

        model.addSelectedDocumentListChangeListener(change -> {
            onSelectionChanged(model.getSelectedDocuments());
        });
    }

    public SubFolderModel getModel() {
        return model;
    }

    public List<Document> getSelectedDocuments() {
        return model.getSelectedDocuments();
    }

    public int getSelectionSize() {
        return model.getSelectionSize();
    }

    /**
     * loadFiles uses this type to pick which loader to run.
     */
    public FolderType getType() {
        return model.getType();
    }

    public boolean isEnableDragAndDrop() {
        return enableDragAndDrop;
    }

    public void setEnableDragAndDrop(boolean enableDragAndDrop) {
        this.enableDragAndDrop = enableDragAndDrop;
    }

    /**
     * The flag is true only for non-Search folders that are not virtual and whose rights exist and
     * are writable. The Search test comes first and short-circuits, so getFolder() is not
     * consulted for Search folders. The null check on the rights likewise guards the isWritable
     * call.
     */
    private void initDragAndDrop() {
        setEnableDragAndDrop(
                model.getType() != FolderType.Search &&
                        !getFolder().isVirtualDirectory() &&
                        getFolder().getRights() != null &&
                        getFolder().getRights().isWritable()
        );

        // Accepts any transfer mode when the dragboard carries files or a URL, so the target shows
        // that a drop is possible.
        base.setOnDragOver(event -> {
            logger.debug("setOnDragOver");
            Dragboard dragboard = event.getDragboard();
            if (dragboard.hasFiles() || dragboard.hasUrl()) {
                event.acceptTransferModes(TransferMode.ANY);
            }
            event.consume();
        });

        // While concurrentUploadCount is above zero, the drop is refused with a warning and the
        // event is neither completed nor consumed. Otherwise only files go to DocumentHelper. A
        // URL-only drop is accepted over the target and marked completed but uploads nothing.
        base.setOnDragDropped(event -> {
            if (isUploadInProgress()) {
                ErrorDisplay.showWarning("uploadInProgressMsg");
            }
            else {
                logger.debug("setOnDragDropped");
                Dragboard dragboard = event.getDragboard();

                if (dragboard.hasFiles()) {
                    documentHelper.dropFiles(this, dragboard.getFiles());
                }
                event.setDropCompleted(true);
                event.consume();
            }
        });
    }

    public String getName() {
        return model.getName();
    }

    public Document getFolder() {
        return model.getFolder();
    }

    /**
     * Registers the node for the document in the model, then wires its menu and click handling.
     * Null arguments are logged and ignored, leaving the model unchanged.
     */
    protected void setDocumentNode(Document doc, DocumentNode node) {
        if (doc == null || node == null) {
            logger.error("Cannot set null doc/node.");
            return;
        }

        model.setDocumentNode(doc, node);
        setupNode(doc, node);
    }

    /**
     * Builds one document context menu per node and installs the node's handlers. localeChanged
     * calls it again; each setOn call replaces the previous handler, and the menu is rebuilt
     * rather than added to.
     */
    private void setupNode(final Document doc, final DocumentNode node) {
        final ContextMenu menu = ContextMenuHelper.getInstance().getDocumentContextMenu(this, doc);
        node.setContextMenu(menu);

        // Right-click on an unselected document makes it the only selection before the menu is
        // configured, so the menu acts on the document under the cursor. An already selected
        // document keeps the current multi-selection.
        node.setOnContextMenuRequested(event -> {
            logger.debug("Context menu requested on document {}.", doc.getFullName());
            if (!model.isSelected(doc)) {
                logger.debug("Selecting document {}.", doc.getFullName());
                selectDocument(doc, node, false);
            }
            else {
                logger.debug("Document {} already selected.", doc.getFullName());
            }

            // The menu is configured again on every request with this view and document, not just
            // once when it is built.
            ContextMenuHelper.getInstance().ConfigureContextMenu(menu, SubFolder.this, doc);

            menu.show((Node) node, event.getScreenX(), event.getScreenY());
            event.consume();
        });

        // The event is consumed at once so ancestors such as base do not also handle the click. A
        // busy node ignores clicks entirely, so no selection or open can start while it is busy.
        node.setOnMouseClicked(event -> {
            event.consume();

            if (node.isBusy())
                return;

            if (event.getButton().equals(MouseButton.PRIMARY)) {
                // A shortcut-click toggles the document in the selection; a plain click replaces
                // the selection.
                selectDocument(doc, node, event.isShortcutDown());

                menu.hide();
                // Only plain single clicks take this path: one schedules document details to
                // appear after clickInterval, 250 ms.
                if (event.getClickCount() == 1 && !event.isShortcutDown()) {
                    logger.debug("Single clicked.  Source:{} Target:{} Path:{} items size:{}", event.getSource(), event.getTarget(), doc.getFullName(), model.getDocumentCount());

                    // The time elapsed since lastClick is compared with clickInterval. Inside that
                    // window, any pending details task for this document is cancelled under
                    // timerLock and the document is opened instead.
                    if (new Date().getTime() - lastClick < clickInterval) { // second click within the interval counts as a double click
                        logger.debug("Double clicked by timer");
                        synchronized (timerLock) {
                            TimerTask clickTimerTask = timerTasks.get(doc);
                            if (clickTimerTask != null) {
                                clickTimerTask.cancel();
                                timerTasks.remove(doc);
                                // purge removes the cancelled task from the timer's queue.
                                getTimer().purge();
                            }
                        }
                        openDocument(doc);
                    } else {
                        // show details after the interval unless a double click cancels it
                        TimerTask timerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // The timer fires on its own background thread, but JavaFX scene
                                // changes must happen on the FX application thread, hence
                                // runLater. Failures while showing details are only logged at
                                // debug level.
                                Platform.runLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            showDocumentDetails(doc, node);
                                        } catch (Exception e) {
                                            logger.debug("Failed to show document details.", e);
                                        }
                                    }
                                });
                            }
                        };
                        // The task is stored under the document so the cancel path above can find
                        // it. Storing and scheduling share timerLock with clear().
                        synchronized (timerLock) {
                            timerTasks.put(doc, timerTask);
                            getTimer().schedule(timerTask, clickInterval);
                        }
                    }
                } else if (event.getClickCount() == 2) {
                    // A click count of 2 opens the document directly, without going through the
                    // timer.
                    logger.debug("Double clicked");
                    openDocument(doc);
                }
            }
            else {
                logger.debug("Secondary click detected.");
            }
        });
    }

    /**
     * With addToExisting false, select is passed true and the document becomes the only selection.
     * With addToExisting true the call toggles: clearSelected is tried first, and only if it
     * reports false is the document added with select(doc, false).
     */
    protected void selectDocument(Document doc, DocumentNode node, boolean addToExisting) {
        // select doc
        if (!addToExisting) {
            model.select(doc, true);
            logger.debug("Doc {} selected.", doc.getFullName());
        }
        else {
            if (!model.clearSelected(doc)) {
                model.select(doc, false);
                logger.debug("Doc {} multi-selected.", doc.getFullName());
            }
        }
    }

    /**
     * Resolves a folder name into an owner and a server path, then forwards to the owner/path
     * overload. Invalid and Search names are ignored. Document folders use the logged-in user as
     * owner and the name itself as path. Other names are split into at most three parts:
     * T/alice/docs/q1 gives T, alice and docs/q1, so the owner is alice and the path is /docs/q1/.
     * With fewer than three parts both stay null, and the overload logs a warning and returns.
     */
    public void loadDocuments(String folderName, boolean refresh) {
        FolderType type = FolderTypeHelper.getFolderType(folderName);
        if (type == FolderType.Invalid || type == FolderType.Search)
            return;

        String owner = null;
        String path = null;
        if (type == FolderType.Document) {
            owner = TaskManager.getInstance().getUserCredential().getUsername();
            path = folderName;
        }
        else {
            // shared folder names carry the owner after the type, then the path
            String[] parts = folderName.split("/", 3);
            logger.debug("parts:{}", Arrays.toString(parts));
            if (parts.length > 2) {
                logger.debug("parts[2]:{}", parts[2]);
                owner = parts[1];
                path = "/" + parts[2] + "/";
            }
        }
        loadDocuments(owner, path, refresh);
    }

    /**
     * Rejects a null or empty owner or path before anything else, so busy is never set for a
     * rejected call. Otherwise it marks the folder busy, normalizes the path with
     * PathFactory.getDirectoryPath and dispatches a ListFolderRequest carrying the refresh flag.
     */
    public void loadDocuments(String owner, String path, boolean refresh) {
        if (owner == null || owner.isEmpty() || path == null || path.isEmpty()) {
            logger.warn("Owner/path cannot be null/empty");
            return;
        }

        setBusy(true);
        final String pathStr = path;
        String newPath = PathFactory.getDirectoryPath(pathStr);

        final String urlParam = newPath;
        logger.debug("type={}, owner={}, path={}", getType(), owner, urlParam);

        ListFolderRequest request = new ListFolderRequest();
        request.setOwner(owner);
        request.setPath(newPath);
        request.setRefresh(refresh);

        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // A null result is reported with status 100007. Any non-zero status shows a
                // warning and leaves the current items in place. Busy is cleared in both cases.
                if (result == null || result.getStatus() != 0) {
                    int status = result == null ? 100007 : result.getStatus();
                    ErrorDisplay.showWarning("listDocumentsError", owner, urlParam, StatusCode.toString(status));
                }
                else {
                    ListFolderResult reply = (ListFolderResult) result;
                    loadDocumentCompleted(reply.getFolders(), reply.getDocuments());
                }

                setBusy(false);
            }
        });
    }

    /**
     * A null document does nothing. A folder closes the details pane instead of showing details. A
     * file is handed to the DocumentDetails singleton with its node and this view, and the pane is
     * then opened.
     */
    public void showDocumentDetails(Document doc, DocumentNode node) {
        if (doc == null) {
            return;
        }

        if (doc.isFolder()) {
            MainUI.getInstance().closeSplitPane();
        }
        else {
            DocumentDetails.getInstance().setSelectedDoc(doc, node, this);
            MainUI.getInstance().openSplitPane();
        }
    }

    /**
     * Converts the listing into Document objects, folders first and then files. The model's items
     * are replaced in one call, so list listeners fire once with the complete result. Null lists
     * are treated as empty.
     */
    private void loadDocumentCompleted(List<FolderInfo> folders, List<DocumentInfo> documents) {
        final String folderName = getName();
        logger.debug("Current folder name: {}", folderName);

        List<Document> items = new LinkedList<>();

        if (folders != null) {
            for (FolderInfo info : folders) {
                Document folder = DocumentFactory.getInstance().getFolder(getFolder(), info);
                items.add(folder);
            }
        }

        if (documents != null) {
            for (DocumentInfo info : documents) {
                Document doc = DocumentFactory.getInstance().getDocument(getFolder(), info);
                items.add(doc);
            }
        }

        model.replaceItems(items);

        logger.debug("end load doc, items size:{}", model.getDocumentCount());

        // point the open document details at the reloaded item, or close them if it is gone
        if (MainUI.getInstance().isSplitPaneOpen()) {
            Document selectedDoc = DocumentDetails.getInstance().getSelectedDoc();
            if (selectedDoc != null) {
                // The document held by DocumentDetails belongs to the previous listing, so its
                // replacement is looked up by owner and full name. If the item no longer exists,
                // the pane closes.
                Document newSelectedDoc = model.getDocument(selectedDoc.getOwner(), selectedDoc.getFullName(), false);
                if (newSelectedDoc == null) {
                    MainUI.getInstance().closeSplitPane();
                }
                else {
                    DocumentNode node = model.getDocumentNode(newSelectedDoc);
                    DocumentDetails.getInstance().setSelectedDoc(newSelectedDoc, node, this);
                }
            }
        }
    }

    /**
     * The model's busy flag drives both the overlay visibility and the blur set up in
     * setupBusyIndicator.
     */
    public void setBusy(boolean busy) {
        getModel().setBusy(busy);
    }

    public boolean isBusy() {
        return getModel().isBusy();
    }

    /**
     * Reloads the current folder and sets the refresh flag on the request.
     */
    public void refreshGUI() {
        loadFiles(true);
    }

    /**
     * Folders navigate: the details pane closes and MainUI switches to the SubFolder that the
     * factory returns for the document. A file opens only when its last item exists and reports a
     * license, and that item is made the selected item before DocumentHelper.openDocument is
     * called. A file with no last item does nothing; one without a license shows an error.
     */
    public void openDocument(Document document) {
        logger.debug("double clicked, selected file name:{} isFolder:{}", document.getFullName(), document.isFolder());
        if (document.isFolder()) {
            MainUI.getInstance().closeSplitPane();
            SubFolder subFolder = SubFolderFactory.getInstance().get(document);
            MainUI.getInstance().goToSubFolder(subFolder);
        }
        else {
            if (document.getLastItem() != null) {
                logger.debug("license exists?:{}", document.getLastItem().licenseExists());
                if (document.getLastItem().licenseExists()) {
                    document.setSelectedItem(document.getLastItem());
                    documentHelper.openDocument(document, this);
                }
                else {
                    ErrorDisplay.showError("msgNoLicense");
                }
            }
        }
    }

    /**
     * Returns the stacked root rather than the scroll pane, so the help and busy overlays come
     * with it.
     */
    public Node getView() {
        return base;
    }

    /**
     * Top-level inbox names are loaded from the share list. Deeper names are listed like ordinary
     * folders, using the document's owner and remote path.
     */
    public void loadInboxFiles(Document document, boolean refresh) {
        final String owner = document.getOwner();
        final String folderName = document.getFullName();
        final String path = document.getRemotePath();
        logger.debug("Loading inbox for user={}, path={}, folderName={}", owner, path, folderName);

        if (isTopLevelSharedFolder(folderName)) {
            loadInboxTopLevelFiles(folderName, refresh);
        }
        else {
            loadDocuments(owner, path, refresh);
        }
    }

    /**
     * Outbox counterpart of loadInboxFiles, with the same split between top-level and nested
     * folders.
     */
    public void loadOutboxFiles(Document document, boolean refresh) {
        final String owner = document.getOwner();
        final String folderName = document.getFullName();
        final String path = document.getRemotePath();
        logger.debug("Loading outbox for user={}, path={}, folderName={}", owner, path, folderName);

        if (isTopLevelSharedFolder(folderName)) {
            loadOutboxTopLevelFiles(folderName, refresh);
        }
        else {
            loadDocuments(owner, path, refresh);
        }
    }

    /**
     * True only for Inbox or Outbox names that split on '/' into at most two parts. For example,
     * T/alice gives two parts and counts as top level, while T/alice/docs gives three and does
     * not. Null or empty names return false.
     */
    public boolean isTopLevelSharedFolder(String folderName) {
        if (folderName == null || folderName.equals(""))
            return false;
        FolderType type = FolderTypeHelper.getFolderType(folderName);
        if (type == FolderType.Inbox || type == FolderType.Outbox) {
            String[] parts = folderName.split("/", 3);
            if (parts == null || parts.length <= 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Requests every resource the logged-in user has shared out. Busy is set here and cleared
     * either in the callback on failure or at the end of loadOutboxTopLevelFilesCompleted.
     */
    public void loadOutboxTopLevelFiles(final String folderName, boolean refresh) {
        logger.debug("Loading top level outbox files for folderName={}", folderName);
        setBusy(true);

        GetOutboxItemsRequest request = new GetOutboxItemsRequest();
        request.setResourceOwner(TaskManager.getInstance().getUserCredential().getUsername());
        request.setRefresh(refresh);
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                if (result == null || result.getStatus() != 0) {
                    int status = result == null ? 100007 : result.getStatus();
                    ErrorDisplay.showNotification("errorLoadOutbox", StatusCode.toString(status));
                    setBusy(false);
                }
                else {
                    GetOutboxItemsResult reply = (GetOutboxItemsResult) result;
                    List<ResourceAccessInfo> access = reply.getAccess();
                    logger.debug("log 1 access:{}", access == null ? null : access.size());
                    loadOutboxTopLevelFilesCompleted(access, folderName);
                }
            }
        });
    }

    /**
     * Rebuilds the outbox share store, then shows either the outbox root or one target's items.
     * Each entry needs a target name, taken from the user for USER or from the circle for CIRCLE,
     * and entries without a name are skipped. Entries that pass are kept only if the current user
     * owns the resource.
     */
    protected void loadOutboxTopLevelFilesCompleted(List<ResourceAccessInfo> access, String folderName) {
        if (access == null || StringUtil.isNullOrEmpty(folderName)) {
            logger.error("No access info or null/empty foldername.");
            setBusy(false);
            return;
        }

        // The store is cleared before the loop, so entries removed on the server do not remain. It
        // stays cleared even if no entry passes the filters.
        clearOutboxItems();

        for (ResourceAccessInfo ra : access) {
            // first get the user or circle this was shared to
            String targetName = null;

            logger.debug("ra targetType:{}", ra.getTargetType());
            if (ra.getTargetType().equals("USER")) {
                targetName = ra.getUser() == null ? "" : ra.getUser().getUsername();
                logger.debug("user targetName:{}", targetName);
            }
            else if (ra.getTargetType().equals("CIRCLE")) {
                targetName = ra.getCircle() == null ? "" : ra.getCircle().getName();
                logger.debug("circle targetName:{}", targetName);
            }
            else
                logger.warn("Unknown target type {}", ra.getTargetType());

            if (targetName == null || targetName.equals("")) {
                logger.warn ("Failed to find target name from folder access info {}", JsonUtil.toJsonString(ra));
                continue;
            }

            logger.debug("ra resourceType:{}", ra.getResourceType());
            if (ra.getResourceType().equals("FOLDER") && ra.getFolder() != null) {
                // Folders are matched by owner id against the credential's user id. Documents
                // below are matched by owner name against the username instead.
                logger.debug("ra owner:{} taskManager username:{}", ra.getFolder().getOwnerId(), TaskManager.getInstance().getUserCredential().getUserId());
                if (!ra.getFolder().getOwnerId().equals(TaskManager.getInstance().getUserCredential().getUserId()))
                    continue;

                Document doc = DocumentFactory.getInstance().getTopLevelOutboxFolder(targetName, ra);
                setOutboxItem(targetName, doc);
                logger.debug("Set outbox folder: target={}, path={}, rights={}", targetName, doc.getFullName(), doc.getRights().toString());
            }
            else if (ra.getResourceType().equals("DOCUMENT") && ra.getDocument() != null) {
                logger.debug("ra owner:{} taskManager username:{} resourceId:{}", ra.getDocument().getOwner(), TaskManager.getInstance().getUserCredential().getUsername(), ra.getResourceId());
                if (!ra.getDocument().getOwner().equals(TaskManager.getInstance().getUserCredential().getUsername()))
                    continue;

                Document doc = DocumentFactory.getInstance().getDocument(ra);
                setOutboxItem(targetName, doc);
                logger.debug("Set outbox doc: target={}, path={}, rights={}", targetName, doc.getFullName(), doc.getRights().toString());
            }
            else {
                logger.warn("Invalid resource type, or empty document/folder info.");
            }
        }

        logger.debug("folderName: {}", folderName);
        // At the outbox root, one folder is built per stored key. Otherwise the last path segment
        // is the key: for T/bob the key is bob. If that key has no items, the view navigates back
        // to the outbox root.
        if (!DocumentFactory.OUTBOX_ROOT_NAME.equals(folderName)) {
            String user = folderName.substring(folderName.lastIndexOf('/') + 1);
            logger.debug("Outbox key: {}", user);
            final List<Document> docs = getOutboxItems(user);
            logger.debug("Has outbox docs for user {}: {}", user, JsonUtil.toJsonString(docs));
            if (docs == null) {
                logger.info("No outbox items found under {}", folderName);
                MainUI.getInstance().goToSubFolder(DocumentFactory.getInstance().getOutboxRootFolder());
            }
            else {
                if (model != null && view != null) {
                    logger.debug("Has outbox docs size:{}", docs.size());
                    model.replaceItems(docs);
                }
            }
        }
        else {
            List<String> keys = getOutboxItemKeys();
            logger.debug("Has outbox item keys: {}", JsonUtil.toJsonString(keys));
            List<Document> docs = new LinkedList<>();
            for (String key : keys) {
                Document doc = DocumentFactory.getInstance().getTopLevelOutboxFolder(key);
                docs.add(doc);
            }
            if (model != null && view != null) {
                logger.debug("Has outbox docs size:{}", docs.size());
                model.replaceItems(docs);
            }
        }

        logger.debug("End load outbox, items size:{}", model.getDocumentCount());
        setBusy(false);
    }

    /**
     * Marks busy and starts the inbox request. Busy is cleared by the callback on failure or by
     * loadInboxTopLevelFilesCompleted.
     */
    public void loadInboxTopLevelFiles(final String folderName, boolean refresh) {
        logger.debug("Loading inbox for folderName={}", folderName);
        setBusy(true);

        getAllInboxItems(folderName, refresh);
    }

    /**
     * Unlike the outbox request, no resource owner is set on this one. The callback marks
     * shareToUserDataLoaded before checking the status, and on success passes the access list and
     * folder name on.
     */
    public void getAllInboxItems(final String folderName, boolean refresh) {
        GetInboxItemsRequest request = new GetInboxItemsRequest();
        request.setRefresh(refresh);
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                shareToUserDataLoaded = true;
                if (result == null || result.getStatus() != 0) {
                    int status = result == null ? 100007 : result.getStatus();
                    ErrorDisplay.showNotification("errorLoadInbox", StatusCode.toString(status));
                    setBusy(false);
                }
                else {
                    GetInboxItemsResult reply = (GetInboxItemsResult) result;

                    List<ResourceAccessInfo> access = reply.getAccess();
                    logger.debug("log 1 accessC:{}", access == null ? null : access.size());
                    loadInboxTopLevelFilesCompleted(reply.getAccess(), folderName);
                }
            }
        });
    }

    /**
     * Inbox counterpart of the outbox completion: it clears the inbox store, keeps only resources
     * the logged-in user does not own, and keys each one by its owner. Folder keys come from the
     * owner's username when owner info is present and from the raw owner id otherwise, so keys can
     * mix both forms.
     */
    protected void loadInboxTopLevelFilesCompleted(List<ResourceAccessInfo> access, String folderName) {
        if (access == null || StringUtil.isNullOrEmpty(folderName)) {
            logger.error("No access info or empty/null foldername.");
            setBusy(false);
            return;
        }

        logger.debug("log data load completed, access:{} folder={}", access.size(), folderName);
        clearInboxItems();

        CoreUserCredential cred = TaskManager.getInstance().getUserCredential();

        for (ResourceAccessInfo ra : access) {
            if (ra.getResourceType().equals("FOLDER") && ra.getFolder() != null) {
                FolderInfo folder = ra.getFolder();
                if (folder == null) {
                    logger.warn("No folder attached to access info for resource id {}.", ra.getResourceId());
                    continue;
                }

                logger.trace("Has shared folder: {}(ID={}), ownerId={}", folder.getName(), folder.getId(), folder.getOwnerId());
                if (StringUtil.equal(folder.getOwnerId(), cred.getUserId(), true)) {
                    logger.warn("Folder belongs to the login user? Skip.");
                    continue;
                }

                String owner = folder.getOwnerInfo() == null ? folder.getOwnerId() : folder.getOwnerInfo().getUsername();
                Document doc = DocumentFactory.getInstance().getTopLevelInboxFolder(owner, ra);
                setInboxItem(owner, doc);
                logger.debug("Set inbox folder: owner={}, path={}, rights={}", owner, doc.getFullName(), doc.getRights().toString());
            }
            else if (ra.getResourceType().equals("DOCUMENT") && ra.getDocument() != null) {
                DocumentInfo document = ra.getDocument();
                if (document == null) {
                    logger.warn("No document attached to access info for resource id {}.", ra.getResourceId());
                    continue;
                }

                // A document is skipped if either its owner name matches the username or its owner
                // id matches the user id.
                if (StringUtil.equal(document.getOwner(), cred.getUsername(), true) ||
                        StringUtil.equal(document.getOwnerId(), cred.getUserId(), true)) {
                    logger.warn ("Document belongs to the login user?");
                    continue;
                }

                Document doc = DocumentFactory.getInstance().getDocument(ra);
                // Documents are keyed by the owner name on the document info, not by owner id.
                setInboxItem(ra.getDocument().getOwner(), doc);
                logger.debug("Set inbox doc: owner={}, path={}, rights={}", doc.getOwner(), doc.getFullName(), doc.getRights().toString());
            }
            else {
                logger.warn ("Invalid resource type, or empty document/folder info.");
            }
        }

        logger.debug("folderName: {}", folderName);
        // Same root-versus-key choice as the outbox. The root lists one folder per owner key. A
        // nested name shows that owner's items, or navigates back to the inbox root when there are
        // none.
        if (!DocumentFactory.INBOX_ROOT_NAME.equals(folderName)) {
            String user = folderName.substring(folderName.lastIndexOf('/') + 1);
            List<Document> docs = getInboxItems(user);
            logger.debug("Has inbox docs {} => {}", user, JsonUtil.toJsonString(docs));
            if (docs == null) {
                logger.info("No inbox items found under {}", folderName);
                MainUI.getInstance().goToSubFolder(DocumentFactory.getInstance().getInboxRootFolder());
            }
            else {
                if (view != null && model != null) {
                    model.replaceItems(docs);
                }
            }
        }
        else {
            List<String> keys = getInboxItemKeys();
            logger.debug("Has inbox item keys: {}", JsonUtil.toJsonString(keys));
            List<Document> docs = new LinkedList<>();
            for (String key : keys) {
                Document doc = DocumentFactory.getInstance().getTopLevelInboxFolder(key);
                docs.add(doc);
            }
            if (view != null && model != null) {
                model.replaceItems(docs);
            }
        }

        logger.debug("End load inbox, items size:{} shareToUserDataLoaded:{}", model.getDocumentCount(), shareToUserDataLoaded);
        setBusy(false);
    }

    /**
     * The shared-item accessors from here on delegate to static SubFolderModel methods, so the
     * inbox and outbox stores are not tied to this instance's model.
     */
    public boolean setOutboxItem(String user, Document doc) {
        logger.debug("setting outbox item. key:{} item fullname:{}", user, doc.getFullName());
        return setSharedItem(FolderType.Outbox, user, doc);
    }

    public boolean setSharedItem(FolderType type, String key, Document doc) {
        return SubFolderModel.setSharedItem(type, key, doc);
    }

    public Document getSharedItem(FolderType type, String user, String path) {
        return SubFolderModel.getSharedItem(type, user, path);
    }

    public List<Document> getOutboxItems(String key) {
        return getSharedItems(FolderType.Outbox, key);
    }

    public List<Document> getSharedItems(FolderType type, String key) {
        return SubFolderModel.getSharedItems(type, key);
    }

    public List<String> getOutboxItemKeys() {
        return SubFolderModel.getOutboxItemKeys();
    }

    public boolean setSharedItems(FolderType type, String key, List<Document> docs) {
        return SubFolderModel.setSharedItems(type, key, docs);
    }

    public void clearInboxItems() {
        SubFolderModel.clearInboxItems();
    }

    public void clearOutboxItems() {
        SubFolderModel.clearOutboxItems();
    }

    public boolean setInboxItem(String user, Document doc) {
        return setSharedItem(FolderType.Inbox, user, doc);
    }

    public List<Document> getInboxItems(String key) {
        return getSharedItems(FolderType.Inbox, key);
    }

    public List<String> getInboxItemKeys() {
        return SubFolderModel.getInboxItemKeys();
    }

    /**
     * Reloads from the model's current folder document.
     */
    public void loadFiles(boolean refresh) {
        loadFiles(getFolder(), refresh);
    }

    /**
     * Picks the loader by this view's folder type, not by the type of doc. Types other than
     * Document, Inbox, Outbox and Search load nothing.
     */
    public void loadFiles(Document doc, boolean refresh) {
        FolderType type = getType();
        logger.debug("selectedDoc fullName:{} type:{}", doc.getFullName(), type);
        if (type == FolderType.Document) {
            logger.debug("load documents");
            loadDocuments(doc.getOwner(), doc.getRemotePath(), refresh);
        }
        else if (type == FolderType.Inbox) {
            loadInboxFiles(doc, refresh);
        }
        else if (type == FolderType.Outbox) {
            logger.debug("load outbox");
            loadOutboxFiles(doc, refresh);
        }
        else if (type == FolderType.Search) {
            loadSearchResults();
        }
    }

    /**
     * Takes the current search box text from MainUI and hands it to the application's search
     * helper. This method does not change the model itself.
     */
    public void loadSearchResults() {
        if (view == null) {
            logger.warn("No view.");
            return;
        }

        String text = MainUI.getInstance().getSearchBoxText();
        logger.trace("Searching for '{}'", text);
        Vault.getInstance().getSearchHelper().search(text);
    }

    public AtomicInteger getConcurrentUploadCount() {
        return concurrentUploadCount;
    }

    protected boolean isUploadInProgress() { return concurrentUploadCount.get() > 0; }

    /**
     * Renames by moving the document or folder to a new path under the same parent and owner. The
     * trimmed new name must be non-empty and must not match an item already in this listing. If it
     * matches, a warning is shown and the node's busy flag, set just before the check, is cleared
     * again.
     */
    public void renameDocument(final Document doc) {
        if (doc == null) {
            logger.error("Invalid argument to rename.");
            return;
        }

        String name = doc.getNewFileName() == null ? null : doc.getNewFileName().trim();
        if (StringUtil.isNullOrEmpty(name)) {
            logger.error("New file name cannot be null/empty");
            return;
        }

        logger.debug("Selected Doc for Rename, fullname:{}", doc.getFullName());

        model.setDocumentBusy(doc, true);
        // rename doc
        final String owner = doc.getOwner();
        String path = doc.getRemotePath();
        if (model.findDocumentByName(name) != null) {
            model.setDocumentBusy(doc, false);
            ErrorDisplay.showWarning("documentRenameExistsError", path);
            return;
        }

        String dir = StringUtil.getParentPath(path);
        String newDocPath = null;
        ServiceProxyRequest request;

        logger.debug("dir1:{}", dir);
        // An empty parent means the item sits at the root, so the documents root name is used as
        // the directory.
        if (StringUtil.isNullOrEmpty(dir))
            dir = DocumentFactory.DOCUMENTS_ROOT_NAME;

        logger.debug("dir2:{} doc new name:{}", dir, doc.getNewFileName());
        // Folders are moved by id with directory-style paths; files are moved by path with
        // file-style paths. Source and destination owner are the same, so the item stays with its
        // owner.
        if (doc.isFolder()) {
            path = PathFactory.getDirectoryPath(path);
            newDocPath = PathFactory.getDirectoryPath(dir, doc.getNewFileName());

            MoveFolderRequest mfr = new MoveFolderRequest();
            mfr.setFolderId(doc.getDocumentId());
            mfr.setOwner(owner);
            mfr.setPath(path);
            mfr.setDstOwner(owner);
            mfr.setDstPath(newDocPath);
            request = mfr;
        }
        else {
            path = PathFactory.getFilePath(path);
            newDocPath = PathFactory.getFilePath(dir, doc.getNewFileName());

            MoveDocumentRequest mfr = new MoveDocumentRequest();
            mfr.setOwner(owner);
            mfr.setPath(path);
            mfr.setDstOwner(owner);
            mfr.setDstPath(newDocPath);
            request = mfr;
        }

        final String newPath = newDocPath;
        final String newName = StringUtil.basename(newDocPath);
        // The new full name keeps the parent part of the old full name and appends the basename of
        // the new path.
        final String newFullName = StringUtil.getParentPath(doc.getFullName()) + newName;

        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // The node's busy flag is cleared before the status check, so it resets whether
                // the rename succeeds or fails.
                model.setDocumentBusy(doc, false);

                int status = result == null ? 100007 : result.getStatus();
                if (status != 0) {
                    ErrorDisplay.showWarning("documentRenameError", doc.getFullName(), StatusCode.toString(status));
                }
                else {
                    // The notice shows the old file name, because doc is updated only afterwards.
                    // The local fields are then updated, and refreshGUI reloads the folder from
                    // the server.
                    ErrorDisplay.showNotification("documentRenameResult", doc.getFileName());
                    doc.setFileName(newName);
                    doc.setFullName(newFullName);
                    doc.setRemotePath(newPath);
                    refreshGUI();
                }
            }
        });
    }

    /**
     * Re-renders the list, lets each node update its own text, then runs setupNode on every node
     * again, so each one gets a freshly built context menu and new handlers.
     */
    @Override
    public void localeChanged(Locale fromLocale, Locale newLocale) {
        onDocumentListChanged(model.getDocuments());
        model.getDocumentNodes().forEach(documentNode -> documentNode.localeChanged(fromLocale, newLocale));
        model.getDocumentNodes().forEach(documentNode -> setupNode(documentNode.getDocument(), documentNode));
    }

    /**
     * Shows the folder name when there is one, and otherwise falls back to Object's default
     * string.
     */
    @Override
    public String toString() {
        String name = getName();
        if (!StringUtil.isNullOrEmpty(name)) return name;
        else return super.toString();
    }
}
