/*
 * Queues document uploads and folder creations and runs them on one scheduled thread that wakes
 * every 200 ms. addTask marks the document and its sub-folder row busy on the JavaFX thread and
 * enqueues the task. tick polls one task and passes folders to createFolder and files to upload,
 * each of which builds a request and dispatches a ProxyTask through TaskManager. The shared
 * counter lets only one dispatched task be in flight at a time: tick and each dispatch raise it,
 * and tick's finally block and each onCompleted lower it. Completion callbacks clear busy marks
 * and report the result. After a successful file upload they store the server's document id and
 * revision and raise the per-user counter that checkCloakLimits reads before each upload.
 */
package com.belvivik.vault.document;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.coreproxy.ws.proxy.util.SynchronizedInputStream;
import com.belvivik.vault.DocumentView;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.StatusMessageHelper;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.SubFolderModel;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.settings.SettingsManager;
import com.ralvadex.pdfsign.utils.TextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.value.ObservableValue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentUploader {

    /**
     * Ceiling that counter is compared against in tick; with 1, a new task starts only when no
     * dispatched task is still waiting for onCompleted.
     */
    private static final int CONCURRENCY = 1;
    private static final Logger logger = LogManager.getLogger(DocumentUploader.class);

    /**
     * Filled by addTask on caller threads and drained by tick on the executor thread, hence a
     * concurrent queue.
     */
    private final Queue<UploadTask> _q = new ConcurrentLinkedQueue<>();
    /**
     * Counts the running tick plus dispatched tasks that have not completed. From idle: tick
     * raises it to 1, upload raises it to 2 and dispatches, and finally lowers it to 1; the next
     * tick sees 2 > 1 and skips until onCompleted brings it back to 0.
     */
    private final AtomicInteger counter = new AtomicInteger(0);
    private final ScheduledExecutorService _executor;
    /**
     * Read and written only under this object's lock in start and stop, so the tick is scheduled
     * at most once per start.
     */
    private boolean _started = false;

    /**
     * Highest per-user counter value at which checkCloakLimits still allows an upload.
     */
    private static final int CLOAK_MTH_LIMITS = 5;

    public DocumentUploader() {
        _executor = Executors.newSingleThreadScheduledExecutor();
        // Scheduling begins at once with zero initial delay, so a task added right after
        // construction is picked up on the next tick.
        start();
    }

    /**
     * Returns false for a null or invalid task; otherwise returns the queue's add result. The busy
     * marks are posted with Platform.runLater, so they may appear only after the task has been
     * queued or even polled.
     */
    public boolean addTask(UploadTask task) {
        boolean result = false;

        if(task == null || !task.isValid()) {
            logger.warn("Upload task cannot be null/invalid.");
            return result;
        }

        // notify sub-folder that upload has started
        if(task.getSubFolder() != null) {
            final SubFolderModel model = task.getSubFolder().getModel();
            if(model != null) {
                Platform.runLater(() -> {
                    model.setDocumentBusy(task.getDocument(), true);
                });
            }
        }

        // notify document that upload is starting
        Platform.runLater(() -> {
            task.getDocument().setBusy(true);
        });

        return _q.add(task);
    }

    public synchronized int getTaskCount() {
        return _q.size();
    }

    public synchronized void start() {
        if(_started)
            return;

        _started = true;
        // Fixed delay rather than fixed rate: each tick starts 200 ms after the previous one
        // returns, so ticks never overlap on the single thread.
        _executor.scheduleWithFixedDelay(() -> tick(), 0, 200, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if(!_started) {
            logger.info("Document uploader not started.");
            return;
        }

        try {
            logger.info("Stopping document uploader.");
            // shutdownNow interrupts a running tick and returns work that never started, which
            // includes the pending periodic tick; the 10 second wait happens only when that list
            // is non-empty.
            List<Runnable> orphaned = _executor.shutdownNow();
            logger.debug("Has {} active threads.", orphaned.size());
            if(!orphaned.isEmpty())
                _executor.awaitTermination(10, TimeUnit.SECONDS);
            _started = false;
            logger.info("Document uploader stopped.");
        } catch (Exception e) {
            logger.warn("Failed to stop document uploader.", e);
            // After a failure, the uploader counts as started only while the executor has not been
            // shut down.
            _started = !_executor.isShutdown();
        }
    }

    /**
     * Every exit path goes through the finally block, so the increment at the top is always undone
     * here. A dispatch adds its own increment, which only that task's onCompleted removes.
     */
    private void tick() {
        try {
            // limit task execution to a certain number of tasks at a time
            if (counter.incrementAndGet() > CONCURRENCY)
                return;

            UploadTask task = _q.poll();

            // A polled task that is null or no longer valid is dropped, not put back on the queue.
            if (task == null || !task.isValid())
                return;

            if (task.getDocument().isFolder()) {
                createFolder(task);
            } else {
                upload(task);
            }
        } catch (Exception e) {
            logger.warn("Unable to upload due to exception.", e);
        } finally {
            counter.decrementAndGet();
        }
    }

    /**
     * Sends a CreateFolderRequest for the document's owner and remote path; all visible feedback
     * happens in onCompleted.
     */
    private void createFolder(UploadTask uploadTask) {
        final Document doc = uploadTask.getDocument();
        logger.debug("creating folder at {}{}", doc.getOwner(), doc.getRemotePath());

        final CreateFolderRequest request = new CreateFolderRequest();
        request.setOwner(doc.getOwner());
        request.setPath(doc.getRemotePath());

        final ProxyTask proxyTask = new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // Balances the increment made just before dispatch, which lets tick start the next
                // queued task.
                DocumentUploader.this.counter.decrementAndGet();

                // update visual elements on file view
                Platform.runLater(() -> {
                    SubFolder subFolder = clearBusy(uploadTask, doc);

                    // The folder listing is reloaded only once no tasks wait in the queue, so a
                    // batch of queued items reloads after the last one completes.
                    if (subFolder != null && DocumentUploader.this.getTaskCount() == 0)
                        subFolder.loadFiles(true);

                    // A missing result is mapped to the non-zero status 100007 so that it takes
                    // the failure branch.
                    int status = (result == null ? 100007 : result.getStatus());
                    String fileName = StringUtil.basename(doc.getRemotePath());
                    if (status != 0)
                        ErrorDisplay.showWarning("createFolderError", fileName, StatusCode.toString(status));
                    else
                        ErrorDisplay.showNotification("createFolderResult", fileName);
                });
            }
        };

        // execute task
        counter.incrementAndGet();
        TaskManager.getInstance().dispatch(proxyTask);
    }

    /**
     * Clears the busy marks of the uploaded document and of its folder.
     * @return the folder of the upload, or null
     */
    private static SubFolder clearBusy(UploadTask uploadTask, Document doc) {
        doc.setBusy(false);
        SubFolder subFolder = uploadTask.getSubFolder();
        if (subFolder != null) {
            // Besides the busy mark, one step of the folder's own upload count is undone here.
            subFolder.getConcurrentUploadCount().decrementAndGet();
            if (subFolder.getModel() != null)
                subFolder.getModel().setDocumentBusy(doc, false);
        }
        return subFolder;
    }

    private void upload(UploadTask uploadTask) {
        logger.debug("checkCloakLimits(): {}", checkCloakLimits());
        // Returns before any stream is opened or counter raised; the polled task is not returned
        // to the queue.
        if (!checkCloakLimits())
            return;

        // get document to upload
        final Document doc = uploadTask.getDocument();
        logger.debug("Uploading doc: name:{}, rev:{}, fullname:{}, remotePath:{}", doc.getFileName(), doc.getRevision(), doc.getFullName(), doc.getRemotePath());

        // open stream for us
        InputStream fileStream = uploadTask.getStream();
        // A stream supplied with the task takes precedence, and the local path is opened only when
        // there is none. If opening fails, the busy marks are cleared on the JavaFX thread and no
        // request is sent.
        if(fileStream == null) {
            try {
                fileStream = new FileInputStream(uploadTask.getLocalPath());
            } catch (Exception e) {
                logger.warn("Failed to open file {}", uploadTask.getLocalPath(), e);
                Platform.runLater(() -> {
                    clearBusy(uploadTask, doc);
                    ErrorDisplay.showWarning(TextHelper.get("documentUploadError", doc.getFileName()));
                });
                return;
            }
        }
        final InputStream dataStream = fileStream;

        // create a proxy document
        final CreateDocumentRequest request = new CreateDocumentRequest();
        request.setDocument(DocumentFactory.getInstance().getProxyDocument(doc));
        // With a local path, length and dates come from the file, and lastModified fills both
        // dates unless readAttributes succeeds. Without one, the document's stored size bounds the
        // stream, no data length is set and both dates are the current time.
        if(!StringUtil.isNullOrEmpty(uploadTask.getLocalPath())) {
            File file = new File(uploadTask.getLocalPath());
            Date created = new Date(file.lastModified());
            Date modified = created;
            // prefer the creation/modification times reported by the file system
            try {
                BasicFileAttributes attr = Files.readAttributes(Paths.get(uploadTask.getLocalPath()), BasicFileAttributes.class);
                created = new Date(attr.creationTime().toMillis());
                modified = new Date(attr.lastModifiedTime().toMillis());
            } catch (IOException e) {
                logger.warn("Exception when getting file attributes", e);
            }
            request.setDataLength(file.length());
            request.setDataStream(new SynchronizedInputStream(dataStream, file.length()));
            request.setCreated(created);
            request.setModified(modified);
        } else {
            request.setDataStream(new SynchronizedInputStream(dataStream, doc.getSize()));
            request.setCreated(new Date());
            request.setModified(new Date());
        }

        // update new document details
        final DocumentItem item = doc.getSelectedItem();
        // Revision 0 is sent; on success the revision in the server's result replaces it locally.
        request.setRevision(0);

        logger.debug("upload doc owner:{}, path:{}, revision:{}, type:{}, extension:{} dataLength:{}, dataStream:{}", request.getOwner(), request.getPath(),
                request.getRevision(), request.getType(), request.getExtension(), request.getDataLength(), request.getDataStream());

        // create task
        final ProxyTask proxyTask = new ProxyTask(request, TextHelper.get("msgEncrypting")) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // close up reader stream
                try {
                    // The stream is closed here for every outcome, because the request only wraps
                    // it.
                    dataStream.close();
                } catch(Exception e) {
                    DocumentUploader.logger.warn("Failed to close file input stream.", e);
                }

                // update concurrency counter
                DocumentUploader.this.counter.decrementAndGet();
                int status = (result == null ? 100007 : result.getStatus());
                DocumentUploader.logger.info("Document upload task completed with status {}", StatusCode.toString(status));

                // update visual elements on file view
                Platform.runLater(() -> {
                    // update file node
                    SubFolder subFolder = clearBusy(uploadTask, doc);

                    // did user open file for editing?
                    DocumentView docView = uploadTask.getDocumentView();
                    if(docView != null) {
                        docView.setBusy(false);
                        // The viewer stays dirty after a failed upload, so the edits are not shown
                        // as saved, and a new file keeps its new flag.
                        docView.getViewer().setDirty(status != 0);
                        if(docView.isNewFile() && status == 0)
                            docView.setNewFile(false);
                    }

                    // did an error occur?
                    if (status != 0) {
                        String msg = StatusMessageHelper.getMessage(TextHelper.get("documentUploadError", doc.getFileName()), status, null);
                        if(docView != null)
                            docView.showWarning(msg);
                        ErrorDisplay.showWarning(msg);
                        return;
                    }

                    // show notification
                    if(docView != null)
                        docView.showNotification("documentUploadResult", doc.getFileName());
                    ErrorDisplay.showNotification("documentUploadResult", doc.getFileName());

                    // create a database entry from this result
                    CreateDocumentResult tmpResult  = (CreateDocumentResult)result;
                    DocumentUploader.logger.debug("Has create document result: {}", tmpResult);

                    // update physical location with document revision / items id
                    doc.setDocumentId(tmpResult.getDocumentId());
                    // An item still at revision 0 is filed locally under key 0. It is moved to the
                    // server's revision key, so 0 becomes 3 if the result carries 3, and it stays
                    // selected.
                    if(item.getRevision() == 0) {
                        doc.removeRevision(0);
                        doc.addRevisionItem(tmpResult.getRevision(), item);
                        doc.setSelectedItem(item);
                    }
                    item.setRevision(tmpResult.getRevision()); // replace with server-side revision number
                    item.setItemId(tmpResult.getItemId());
                    // increase the cloak counter
                    DocumentUploader.this.incrementCloakCounter();

                    item.setLicenseExists(true);
                    doc.setRevision(tmpResult.getRevision()); // highlight this file as last-revision
                    doc.setSelectedRevision(tmpResult.getRevision());

                    if(subFolder != null && DocumentUploader.this.getTaskCount() == 0)
                        subFolder.loadFiles(true);
                });
            }

            @Override
            protected void updateProgressMessage(ProgressChangeEvent change) {
                Platform.runLater(() -> {
                    // Progress as a fraction: 50 of 1000 gives 0.05 and keeps the encrypting
                    // message, while 200 of 1000 gives 0.2 and switches to uploading.
                    double progress = (double)change.getProgress() / change.getTotal();
                    if(progress > 0.1)
                        updateMessage(TextHelper.get("msgUploading"));
                    else
                        updateMessage(TextHelper.get("msgEncrypting"));
                });
            }
        };

        // update visual elements for all threads to match upload
        Platform.runLater(() -> {
            // Bindings to the task's progress and message properties are made on the JavaFX thread
            // for the document row and, if one is open, the document view.
            SubFolderModel subFolderModel = (uploadTask.getSubFolder() == null ? null : uploadTask.getSubFolder().getModel());
            if(subFolderModel != null) {
                DocumentNode node = subFolderModel.getDocumentNode(doc);
                if(node != null) {
                    node.bindProgress((ObservableValue) proxyTask.progressProperty());
                    node.bindBusyMessage((ObservableValue) proxyTask.messageProperty());
                }
            }

            DocumentView docView = uploadTask.getDocumentView();
            if(docView != null) {
                docView.setBusy(true);
                docView.bindProgress((ObservableValue) proxyTask.progressProperty());
                docView.bindBusyMessage((ObservableValue) proxyTask.messageProperty());
            }
        });

        // execute task
        counter.incrementAndGet();
        // counter was raised just before this dispatch, so the task cannot complete and lower it
        // first.
        TaskManager.getInstance().dispatch(proxyTask);
    }

    /**
     * Allows an upload only for a non-empty username whose stored counter is at most
     * CLOAK_MTH_LIMITS, so a count of 5 passes and 6 is refused. upload calls it twice, once for
     * logging and once to decide.
     */
    public boolean checkCloakLimits() {

        String username = TaskManager.getInstance().getUserCredential().getUsername();
        if(TextUtil.isEmpty(username))
            return false;
        logger.debug("username: {}", username);

        int currentCount = SettingsManager.getInstance().getServiceCounter(username);
        logger.debug("currentCount: {}", currentCount);
        if(CLOAK_MTH_LIMITS < currentCount)
            return false;

        return true;
    }

    /**
     * Adds one to the same per-user counter that checkCloakLimits reads; does nothing when the
     * username is empty.
     */
    public void incrementCloakCounter() {

        String username = TaskManager.getInstance().getUserCredential().getUsername();
        if(TextUtil.isEmpty(username))
            return;

        SettingsManager.getInstance().addServiceCounter(username);
    }
}
