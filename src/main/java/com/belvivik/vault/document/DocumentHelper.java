package com.belvivik.vault.document;

import com.belvivik.common.enumeration.LogDocumentEventType;
import com.belvivik.common.util.FileUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.event.ProgressChangeEvent;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.Vault;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.common.TaskUtil;
import com.belvivik.vault.controls.CopyHelper;
import com.belvivik.vault.controls.DeleteDialog;
import com.belvivik.vault.controls.DocumentNode;
import com.belvivik.vault.controls.ReviewDialog;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.dialog.DialogEvent;
import com.belvivik.vault.dialog.DialogEventHandler;
import com.belvivik.vault.dialog.Prompt;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.SubFolderModel;
import com.belvivik.vault.model.SubFolderModelFactory;
import com.belvivik.vault.viewer.MediaViewer;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.CopyDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CopyFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.CreateFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DeleteFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ReviewDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.SendDocumentEventRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.UpdateDocumentRequest;
import com.belvivik.vaultproxy.ws.proxy.util.SecureCacheInputStream;
import com.ralvadex.pdfsign.extsign.ConnectDSSException;
import com.ralvadex.pdfsign.extsign.SignDSSException;
import com.ralvadex.pdfsign.pdflib.SignPdfConfig;
import com.ralvadex.pdfsign.pdflib.pdfbox.PdfBoxSignPdf;
import com.ralvadex.pdfsign.utils.ConfigObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.value.ObservableValue;
import javafx.scene.input.Clipboard;
import javafx.scene.input.DataFormat;
import javafx.scene.layout.BorderPane;
import javafx.scene.media.MediaException;
import javafx.stage.DirectoryChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A utility class for executing some common file tasks.
 * This class also executes the desired task and shows the result, making OK/cancel dialog box choices in between.
 *
 */
public class DocumentHelper {
    private static final Logger logger = LogManager.getLogger(DocumentHelper.class);
    public static String[] IGNORED_FILES = new String[] {".DS_Store" };

    /**
     *
     * @param fileName  file name
     * @return True if the file is one of the ignored files.
     */
    public static boolean isIgnored(String fileName) {
        // Matching is exact and case-sensitive.
        for (String ignoredFile: IGNORED_FILES) {
            if (ignoredFile.equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exports the given encrypted document and plays it.
     *
     * @param dir    target temporary Folder
     * @param doc    encrypted document
     * @param layout layout panel holding the media viewer
     */
    public void exportVideoFile(String dir, final Document doc, final BorderPane layout) {
        if (StringUtil.isNullOrEmpty(dir)) {
            return;
        }
        // create request
        DownloadDocumentRequest request = new DownloadDocumentRequest();
        request.setDataLength(doc.getSize());
        request.setOwner(doc.getOwner());
        request.setPath(doc.getFullName());

        request.setRevision(doc.getRevision());
        request.setType(doc.getDocType());
        request.setDocumentId(doc.getDocumentId());
        final String path = dir;
        DocumentType type = DocumentTypeHelper.getDocumentType(doc);

        request.setDocumentType(DocumentTypeHelper.getServerDocumentType(type));
        request.setExtension(doc.getExtension());

        // selected item of the document
        DocumentItem vFile = (doc.getSelectedItem() == null)?doc.getLastItem():doc.getSelectedItem();
        request.setItemId(vFile.getItemId());

        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                int status = TaskUtil.getStatus(result);
                if (status != 0) {
                    ErrorDisplay.showNotification("errorExportFile", doc.getFileName(), StatusCode.toString(status));
                } else {
                    DownloadDocumentResult dataResult = (DownloadDocumentResult)result;
                    status = exportVideoFileCompleted(dataResult.getStream(), path, doc, layout);
                    if (status != 0) {
                        ErrorDisplay.showNotification("errorPlayFile");
                    }
                }
            }
        });
    }

    /**
     * Read the given secure stream to a file and play the file.
     *
     * @param stream    secure input stream to read data from.
     * @param filePath  temporary media file path
     * @param document  document to be played
     * @param pane   layout panel for showing the media control panel
     * @return 0 if successful; otherwise an error code.
     */
    public int exportVideoFileCompleted(SecureCacheInputStream stream, String filePath, Document document,
                                        BorderPane pane) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            FileUtil.readStream(stream, out);
            // The file is closed before the viewer opens it, so all bytes are on disk. Closing
            // again in the finally block has no effect on an already closed FileOutputStream.
            out.close();
            File file = new File(filePath);
            MediaViewer viewer = new MediaViewer(file);
            MediaViewer.MediaControl mediaControl = viewer.getMediaControl();
            // Equal min, preferred and max sizes fix the media control at 680x280.
            mediaControl.setMinSize(680, 280);
            mediaControl.setPrefSize(680, 280);
            mediaControl.setMaxSize(680, 280);
            pane.setCenter(mediaControl);
            return 0;
        }
        catch(IOException ex) {
            logger.warn("Failed to save downloaded stream.", ex);
            // Save failures return 100008, media decode failures 100038, and any other failure
            // 100007.
            return 100008;
        }
        catch(MediaException ex) {
            logger.warn("Failed to decode media.", ex);
            return 100038;
        }
        catch(Exception ex) {
            logger.warn("Failed to create media viewer.", ex);
            // cannot play file
            return 100007;
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch(IOException ex) {
                    logger.warn("Failed to close media file.", ex);
                }
            }
        }
    }

    private Integer exportItemsCount = 0;
    private Integer exportItemsCompletedCount = 0;

    /**
     * Export the document.
     *
     * @param dir target export folder
     * @param doc document to be exported
     */
    public void exportFile(String dir, final Document doc) {
        if (StringUtil.isNullOrWhiteSpace(dir) || doc == null) {
            logger.error("Path/doc cannot be null/empty.");
            return;
        }

        DocumentItem item = (doc.getSelectedItem() == null)?doc.getLastItem():doc.getSelectedItem();
        if (item == null) {
            logger.warn("No item found.");
            return;
        }
        exportItemsCount ++;

        // create request
        DownloadDocumentRequest request = new DownloadDocumentRequest();
        request.setOwner(doc.getOwner());
        request.setPath(doc.getRemotePath());
        request.setRevision(item.getRevision());
        request.setDocumentType(DocumentTypeHelper.getServerDocumentType(
                DocumentTypeHelper.getDocumentType(doc)));
        request.setDocumentId(doc.getDocumentId());
        request.setType(item.getItemType());
        request.setExtension(item.getExtension());
        request.setItemId(item.getItemId());
        // The exact item size is sent as the data length.
        request.setDataLength(item.getSize());//used exact size

        // register into manager
        doc.setBusy(true);
        final String path = dir;
        ProxyTask task = new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                exportItemsCompletedCount ++;
                doc.setBusy(false);
                // A missing result is treated as failure code 100007, and the audit event and
                // notification still follow.
                int status = result == null? 100007: result.getStatus();
                if (status == 0) {
                    DownloadDocumentResult dataResult = (DownloadDocumentResult)result;
                    status = exportFileCompleted(dataResult.getStream(), path, doc);
                }

                // send audit event
                sendEvent(doc, LogDocumentEventType.EXPORT, status);

                // show the result.
                if (status != 0) {
                    ErrorDisplay.showNotification("errorExportFile", doc.getFileName(), StatusCode.toString(status));
                }
                else {
                    ErrorDisplay.showNotification("msgExportFile", doc.getFileName());
                }
            }
            @Override
            protected void updateProgressMessage(ProgressChangeEvent event) {
                // Progress above 10% shows "downloading" and anything else shows "decrypting".
                // Example: 5 of 100 gives 0.05, "decrypting"; 50 of 100 gives 0.5, "downloading".
                // A total of 0 yields NaN at zero progress ("decrypting") or Infinity otherwise
                // ("downloading").
                double percentage = event.getProgress()*1.0d/event.getTotal();
                if (percentage > 0.1) {
                    updateMessage(TextHelper.get("msgDownloading"));
                }
                else {
                    updateMessage(TextHelper.get("msgDecrypting"));
                }
            }

        };

        // The parent path loses its trailing "/" so it matches the model lookup key. The root "/"
        // is kept. Example: "/docs/a/" becomes "/docs/a".
        String docPath = StringUtil.getParentPath(doc.getFullName());
        if (docPath.endsWith("/") && !docPath.equals("/")) {
            docPath = docPath.substring(0, docPath.length()-1);
        }
        final SubFolderModel model = SubFolderModelFactory.getInstance().find(docPath);
        if (model != null) {
            DocumentNode node = model.getDocumentNode(doc);
            if (node != null) {
                node.bindProgress(task.progressProperty());
                node.bindBusyMessage(task.messageProperty());
            }
        }

        // dispatch
        TaskManager.getInstance().dispatch(task);
    }

    /**
     * Complete the export action after the download process is completed.
     *
     * @param stream secure input stream from the downloaded file
     * @param dir target folder to export the file.
     * @param document document to be exported.
     * @return an error code
     */
    public int exportFileCompleted(SecureCacheInputStream stream, String dir, Document document) {
        DocumentItem item = (document.getSelectedItem() == null)?document.getLastItem():document.getSelectedItem();
        if (item == null) {
            logger.error("No item.");
            return 100007;
        }
        // Target is dir + "/" + file name + "." + item extension. Example: dir "/home/u/out", name
        // "report", extension "pdf" gives "/home/u/out/report.pdf". An existing file at that path
        // is overwritten by the FileOutputStream below.
        String path = dir+"/"+document.getFileName()+"."+item.getExtension();
        logger.info("Exporting doc: {}{} => {}", document.getOwner(), document.getRemotePath(), path);
        // The file name comes from the server-side document. This check rejects any name that
        // would resolve outside the chosen folder, such as one containing "../". It runs before
        // the output file is opened, so a rejected name creates nothing on disk.
        if (!isWithin(new File(dir), new File(path))) {
            logger.warn("Export path is outside of the target folder: {}", path);
            return 100007;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            FileUtil.readStream(stream, out);
            return 0;
        }
        catch(IOException ex) {
            logger.warn("Failed to save downloaded stream.", ex);
            return 100008;
        }
    }

    /**
     * Checks whether the given target lies inside the given base folder.
     *
     * @param base   base folder
     * @param target file or folder to check
     * @return true if the target resolves to a location below the base folder.
     */
    private static boolean isWithin(File base, File target) {
        // Both paths are made canonical, so ".." segments and symbolic links are resolved before
        // comparing. A separator is appended to the base so that "/out/a" does not count as
        // containing "/out/ab/x". The base itself is never "within", because its canonical path
        // has no trailing separator. Example: base "/out" and target "/out/../etc/x" resolve to
        // "/out/" and "/etc/x", so the result is false.
        try {
            String basePath = base.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return target.getCanonicalPath().startsWith(basePath);
        }
        catch (IOException ex) {
            logger.warn("Failed to resolve path.", ex);
            return false;
        }
    }

    /**
     * Sends an event to the server to record the operation and any possible errors.
     *
     * @param doc    document to be logged.
     * @param type   type of document operation
     * @param status status code of the operation
     */
    public void sendEvent(Document doc, LogDocumentEventType type, int status) {
        if (doc == null || type == null) {
            logger.error("No document/type for reporting event.");
            return;
        }
        // Without a document id no event is sent at all.
        if (StringUtil.isNullOrEmpty(doc.getDocumentId())) {
            logger.warn("Document was not set. Not possible to send event.");
            return;
        }
        DocumentItem item = doc.getSelectedItem();
        // The format is "NULL" without a selected item, else item type + "." + extension. Example:
        // type T, extension "pdf" gives "T.pdf". Only the selected item is read here, with no
        // fallback to the last item.
        String format = item==null?"NULL":item.getItemType()+"."+item.getExtension();
        SendDocumentEventRequest request = new SendDocumentEventRequest();
        request.setDocId(doc.getDocumentId());
        request.setFormat(format);
        request.setName(doc.getFileName());
        request.setOwner(doc.getOwner());
        request.setPath(doc.getRemotePath());
        request.setRevision(doc.getSelectedRevision());
        request.setStatus(StatusCode.toString(status));
        request.setType(type.toString());
        request.setWhen(new Date());
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                // nothing to do
            }
        });
    }

    /**
     * load content of the give folder to the given local folder.
     *
     * @param dir   parent folder where the exporting folder will be placed
     * @param folder target folder to export to the local system.
     */
    public void exportFolder(String dir, Document folder) {
        if (StringUtil.isNullOrWhiteSpace(dir) || folder == null) {
            logger.error("Path/folder cannot be null/empty.");
            return;
        }
        else if (!folder.isDownloadable()) {
            logger.warn("Folder cannot be exorted: {}", folder.getFullName());
            return;
        }

        final String newFolder = dir+"/"+folder.getFileName();
        File target = new File(newFolder);
        // The same containment rule applies to folders. The local folder name comes from the
        // remote folder, so it is checked before mkdir runs.
        if (!isWithin(new File(dir), target)) {
            logger.warn("Export folder is outside of the target folder: {}", newFolder);
            ErrorDisplay.showNotification("localFolderCreationError", newFolder);
            return;
        }
        boolean success = true;
        // An existing local folder is reused. mkdir creates only the last level, so the chosen
        // parent folder must already exist.
        if (!target.exists()) {
            success = target.mkdir();
        }

        if (!success) {
            ErrorDisplay.showNotification("localFolderCreationError", newFolder);
            return;
        }

        final Document doc = folder;
        ListFolderRequest request = new ListFolderRequest();
        request.setFolderId(doc.getDocumentId());
        request.setOwner(doc.getOwner());
        request.setPath(doc.getRemotePath());
        doc.setBusy(true);
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                doc.setBusy(false);
                if (result == null || result.getStatus() != 0) {
                    int code = result==null? 100007: result.getStatus();
                    ErrorDisplay.showWarning("listDocumentsError", doc.getOwner(), doc.getRemotePath(), StatusCode.toString(code));
                    return;
                }
                ListFolderResult listResult = (ListFolderResult)result;
                loadFolderDocumentsCompleted(listResult.getFolders(), listResult.getDocuments(), doc.getRemotePath(),
                        doc, newFolder);
            }
        });
    }

    /**
     * Exports the given document and folder lists of the given parent to the local path.
     *
     * @param folders    folder list of the given parent
     * @param documents  document list of the given parent
     * @param remotePath remote path of the folder denoted by the parent node
     * @param parent     parent node
     * @param localPath     path in the file system where the content is exported to
     */
    private void loadFolderDocumentsCompleted(List<FolderInfo> folders, List<DocumentInfo> documents,
            String remotePath, Document parent, String localPath) {
        // export files first
        for (DocumentInfo docInfo: documents) {
            Document doc = DocumentFactory.getInstance().getDocument(parent, docInfo);
            exportFile(localPath, doc);
        }

        // export folders
        for (FolderInfo folderInfo: folders) {
            Document folder = DocumentFactory.getInstance().getFolder(parent, folderInfo);
            exportFolder(localPath, folder);
        }
    }

    /**
     * Opens the given file for reading.
     *
     * @param document document to be opened.
     * @param subFolder subFolder where the document resides.
     */
    public void openDocument(Document document, SubFolder subFolder) {
        logger.debug("file accessRights:{}", document.getRights());
        DocumentType docType = DocumentTypeHelper.getDocumentType(document);
        // The embedded viewer takes priority. Export is the fallback only when the document can be
        // downloaded.
        if (DocumentTypeHelper.hasEmbeddedViewer(docType)) {
            MainUI.getInstance().openDocumentStage(document, subFolder, false);
        }
        else if (document.isDownloadable()) {
            exportDocument(document);
        }
        else {
            ErrorDisplay.showNotification("msgNoViewer", document.getFullName());
        }
    }

    /**
     * Export the given document into the local system.
     *
     * @param document document to be exported.
     */
    public void exportDocument(Document document) {
        if (document == null || !document.isDownloadable()) {
            return;
        }
        DirectoryChooser directoryChooser = new DirectoryChooser();
        File dir = directoryChooser.showDialog(MainUI.getInstance().stage);
        // A null directory means the chooser was cancelled, and nothing is exported.
        if(dir != null) {
            exportFile(dir.getAbsolutePath(), document);
        }
    }

    /**
     * Mark the selected documents as copied.
     */
    public void copyDocuments() {
        final SubFolder subFolder = MainUI.getInstance().getCurrentSubFolder();
        if (subFolder == null || subFolder.getSelectionSize() <= 0) {
            logger.debug("no document selected.");
            return;
        }
        logger.debug("copying documents");

        List<Document> selectedDocs = subFolder.getSelectedDocuments();
        logger.debug("Selected doc for copy, size:{}", selectedDocs.size());

        List<Document> validDocs = new LinkedList<>();
        for (Document document: selectedDocs) {
            // Null entries, virtual directories and unreadable documents are never copied. When
            // nothing remains, no notification is shown.
            if (document == null || document.isVirtualDirectory() || !document.isReadable()) {
                continue;
            }
            validDocs.add(document);
        }
        logger.debug("validDocs size: {}", validDocs.size());
        if (validDocs.size() > 0) {
            CopyHelper.getInstance().copy(validDocs);
            ErrorDisplay.showNotification("msgItemsCopied", validDocs.size());
        }
    }

    /**
     * Adds the given file to the given folder.
     *
     * @param subFolder subFolder where the file is added to.
     * @param document document to be added.
     */
    public void uploadFile(SubFolder subFolder, Document document) {
        List<Document> list = new LinkedList<>();
        list.add(document);
        uploadFiles(subFolder, list);
    }

    /**
     * Adds the given files to the given folder.
     *
     * @param subFolder subFolder where the files are added to.
     * @param documents documents to be added.
     */
    public void uploadFiles(SubFolder subFolder, List<Document> documents) {
        // Entries without a local file path and system files are dropped. If nothing remains, no
        // upload starts.
        if (documents == null || documents.isEmpty()) {
            logger.debug("Invalid docs");
            return;
        }

        List<Document> docList = new LinkedList<>();
        for (Document document: documents) {
            if (document == null) {
                continue;
            }
            else if (StringUtil.isNullOrEmpty(document.getPhysicalFilePath())) {
                // not a local file.
                logger.debug("No local file?");
                continue;
            }
            else if (DocumentTypeHelper.isSystemFile(StringUtil.basename(document.getPhysicalFilePath()))) {
                continue;
            }
            docList.add(document);
        }
        if (docList.isEmpty()) {
            logger.trace("No valid files.");
            return;
        }
        startUpload(subFolder, docList);
    }

    /**
     * Puts the given documents to the upload queue.
     *
     * @param subFolder subFolder where the files to be added to.
     * @param docList   document list where the list is added to
     */
    private void startUpload(SubFolder subFolder, List<Document> docList) {
        final SubFolderModel model = (subFolder == null)?null:subFolder.getModel();
        for (Document document: docList) {
            // add new Document to the tree.
            if (StringUtil.isNullOrEmpty(document.getDocumentId())) {
                //new document
                String documentName = StringUtil.basename(document.getPhysicalFilePath());
                Document existDocument = (model==null)?null:model.findDocumentByName(documentName);

                if (existDocument != null) {
                    // document exists. Renew the current item.
                    DocumentItem item = DocumentFactory.getInstance().getDocumentItem(document);
                    existDocument.addRevisionItem(0, item);
                    existDocument.setSelectedItem(item);
                    // this one is being uploaded.
                    existDocument.setPhysicalFilePath(document.getPhysicalFilePath());
                    // From here on the queued task refers to the existing document, and the
                    // passed-in document is not used further.
                    document = existDocument;
                } else {
                    // new document needs to be added
                    if (model != null) {
                        model.addDocument(document);
                    }
                }
            }

            // create a new task and add it to the queue.
            UploadTask task = new UploadTask();
            task.setDocument(document);
            task.setSubFolder(subFolder);
            Vault.getInstance().getDocumentUploader().addTask(task);
        }
    }

    /**
     * Handles dropping of files from the system to the software.
     *
     * @param subFolder subFolder where the files are dropped.
     * @param files     file list to be put in the given folder.
     */
    public void dropFiles(SubFolder subFolder, List<File> files) {
        if (subFolder == null || files == null || files.isEmpty()) {
            logger.warn("Invalid subfolder/files.");
            return;
        }

        List<Document> immediateDocs = new LinkedList<>();
        List<Document> nestedDocs = new LinkedList<>();
        SubFolderModel model = subFolder.getModel();
        Document parent = subFolder.getFolder();
        boolean hasConflict = false;
        // Only top-level dropped items are compared with the folder. A file dropped over a folder
        // of the same name, or the reverse, cancels the whole drop before anything is uploaded.
        for (File file: files) {
            if (file == null || !file.exists()) {
                continue;
            }

            Document existDoc = model.findDocumentByName(StringUtil.basename(file.getPath()));
            if (existDoc == null) {
                // no existing doc with the same name
                continue;
            }
            else if ((existDoc.isFolder() && !file.isDirectory()) || (!existDoc.isFolder() && !file.isFile())) {
                hasConflict = true;
                break;
            }
        }
        if (hasConflict) {
            ErrorDisplay.showError("promptConflict");
            return;
        }
        addFileList(immediateDocs, nestedDocs, parent, files);
        logger.debug("Has {} immediate files and {} files in sub folders.", immediateDocs.size(), nestedDocs.size());

        // A nested document exists only under a dropped folder, and that folder is always an
        // immediate document. So an empty immediate list also means an empty nested list.
        if (immediateDocs.size() == 0) {
            return;
        }

        // request the upload
        uploadFiles(subFolder, immediateDocs);
        // Nested documents are queued with no sub folder. startUpload then neither merges them
        // with existing names nor adds them to a model.
        uploadFiles(null, nestedDocs);
    }

    /**
     * Collects the given folder documents and all its nested folder and document list.
     *
     * @param immediateDocs list of the immediate documents of the given parent
     * @param nestedDocs    list of all the descendant documents of the given parent
     * @param parent        folder node where the collection process started from
     * @param files         list of files in the file system
     */
    private void addFileList(List<Document> immediateDocs, List<Document> nestedDocs,
                             Document parent, List<File> files) {
        if (immediateDocs == null || nestedDocs == null || parent == null || files == null || files.isEmpty()) {
            return;
        }

        // sort out folders and files first
        List<File> folders = files.stream()
                .filter(file-> file.isDirectory() && !DocumentTypeHelper.isSystemFile(file))
                .collect(Collectors.toList());
        List<File> directFiles = files.stream()
                .filter(file-> file.isFile() && file.length()>0 && !DocumentTypeHelper.isSystemFile(file))
                .collect(Collectors.toList());
        for (File file: directFiles) {
            // create a doc from the file
            Document doc = DocumentFactory.getInstance().getNewDocument(file, parent);

            String name = doc.getFileName();
            int suffix = 0;
            // A file is renamed only when its name clashes with a sibling folder. Other files are
            // not checked. Example: file "notes" beside folder "notes" becomes "notes (1)". If
            // "notes (1)" is also a folder, it becomes "notes (2)".
            while (hasConflict(folders, name)) {
                suffix ++;
                name = doc.getFileName() + " (" + suffix + ")";
            }
            if (suffix > 0) {
                renameDoc(doc, name);
                logger.debug("Conflicting doc renamed to {}", doc.getFileName());
            }
            immediateDocs.add(doc);
        }
        for (File file: folders) {
            // first add this folder to the immediate array.
            // create a doc from the file
            Document doc = DocumentFactory.getInstance().getNewFolder(file.getAbsolutePath(), parent);
            immediateDocs.add(doc);

            // recursively  add the folder nodes
            List<File> childrenList = ListUtil.from(file.listFiles());

            // add all the nestedDocs under this folder to the nestedDoc array too.
            addFileList(nestedDocs, nestedDocs, doc, childrenList);
        }
    }

    /**
     * Changes the filename of the given document to a new given filename.
     *
     * @param doc  document to be renamed
     * @param name the new name of the document
     */
    private void renameDoc(Document doc, String name) {
        if (doc == null || StringUtil.isNullOrEmpty(name)) {
            return;
        }
        // The old name is cut from the end of both paths and the new name is appended. This
        // assumes both paths end with the file name. Example: name "notes", remote path
        // "/x/notes", new name "notes (1)" gives "/x/notes (1)".
        int fileNameLength = doc.getFileName().length();
        String remotePath = doc.getRemotePath().substring(0, doc.getRemotePath().length()-fileNameLength);
        String fullName = doc.getFullName().substring(0, doc.getFullName().length()-fileNameLength);
        doc.setFileName(name);
        doc.setRemotePath(remotePath + name);
        doc.setFullName(fullName+name);
    }

    /**
     * Check as to whether the give file list has any file with the given name.
     *
     * @param files list of files to look up
     * @param name  name to be used
     * @return true if the given file list has conflicting document; otherwise false.
     */
    private boolean hasConflict(List<File> files, String name) {
        if (files == null || StringUtil.isNullOrEmpty(name)) {
            return false;
        }
        boolean conflict = files.stream().anyMatch(file-> StringUtil.equal(file.getName(), name, true));
        return conflict;
    }

    /**
     * Pastes the selected source documents to the current destination folder.
     */
    public void pasteDocuments() {
        SubFolder subFolder = MainUI.getInstance().getCurrentSubFolder();
        // Items copied inside the application take priority over files on the system clipboard.
        if (CopyHelper.getInstance().hasDocuments()) {
            pasteDocuments(subFolder);
        }
        else {
            try {
                final Clipboard clipboard = Clipboard.getSystemClipboard();
                Object data = clipboard.getContent(DataFormat.FILES);
                // Clipboard content is a raw list. Any entry that is not a File is ignored, and
                // any clipboard failure is only logged.
                if (data != null && data instanceof List) {
                    logger.trace("Has files from clipboard. {}", data.getClass());
                    List<File> fileList = new LinkedList<>();
                    for (Object obj: (List)data) {
                        if (obj == null || !(obj instanceof File)) {
                            continue;
                        }
                        fileList.add((File)obj);
                    }
                    dropFiles(subFolder, fileList);
                }
            }catch (Exception ex) {
                logger.debug("Failed to get data from clipboard.", ex);
            }
        }
    }

    /**
     * Pastes the selected source documents to the current destination folder.
     * @param subFolder sub folder to be pasted to
     */
    public void pasteDocuments(SubFolder subFolder) {
        // Pasting into a virtual directory or a folder without write rights does nothing.
        if (subFolder.getModel().getFolder().isVirtualDirectory() ||
                !subFolder.getModel().getFolder().isWritable()) {
            logger.trace("Invalid paste location.");
            return;
        }
        List<Document> selectedDocuments = CopyHelper.getInstance().getDocuments();
        List<Document> pasteDocuments = new LinkedList<>();
        boolean overwrite = false;
        boolean conflict = false;
        for (Document document: selectedDocuments) {
            logger.debug("Selected doc for paste, fullname:{}", document.getFullName());
            logger.debug("Selected doc for paste, filename:{}", document.getFileName());
            logger.debug("paste path:{} - {}", subFolder.getName(), subFolder.getFolder().getRemotePath());

            // The destination path is the folder's remote path joined directly with the name, so
            // the folder path is expected to end with its separator. Pasting an item onto its own
            // location, with the same owner and path, is skipped.
            String remotePath = subFolder.getFolder().getRemotePath() + document.getFileName();
            if (StringUtil.equal(document.getOwner(), subFolder.getFolder().getOwner()) &&
                    StringUtil.equal(document.getRemotePath(), remotePath))
            {
                // don't have to paste the item into the same location as the source
                logger.debug("Source and destination are idential. Skipped");
                continue;
            }
            Document duplicate = subFolder.getModel().findDocumentByName(document.getFileName());
            if (duplicate == null) {
                // add to the list without any problem
                pasteDocuments.add(document);
                continue;
            }
            // same name but a different kind of item
            else if (duplicate.isFolder() != document.isFolder()) {
                conflict = true;
                break;
            }

            // warn the user before the process
            overwrite = true;
            pasteDocuments.add(document);
        }
        if (conflict) {
            ErrorDisplay.showError("promptConflict");
            return;
        }
        // One confirmation covers the whole paste. Once confirmed, every pasted item is sent with
        // overwrite set, including items that had no duplicate. If the dialog is not confirmed,
        // nothing is pasted.
        if (overwrite) {
            Confirm confirm = new Confirm("confirmOverwrite");
            confirm.setOnOk(event -> confirmPaste(subFolder, pasteDocuments, true));
            confirm.show();
        }
        else {
            // no conflict. safe to proceed the paste
            confirmPaste(subFolder, pasteDocuments, false);
        }
    }

    /**
     * Pastes the given documents to the given folder.
     * @param subFolder sub folder to be pasted to
     * @param pasteDocuments list of documents to be pasted to the given sub folder
     * @param overwrite whether the user confirmed replacing the items of the same name
     */
    private void confirmPaste(SubFolder subFolder, List<Document> pasteDocuments, boolean overwrite) {
        for (Document doc: pasteDocuments) {
            String remotePath = subFolder.getFolder().getRemotePath() + doc.getFileName();
            ServiceProxyRequest request = null;
            if (doc.isFolder()) {
                // Folder copies send the destination path with a trailing "/". Document copies do
                // not.
                remotePath += "/";
                CopyFolderRequest copyRequest = new CopyFolderRequest();
                copyRequest.setFolderId(doc.getDocumentId());
                copyRequest.setOwner(doc.getOwner());
                copyRequest.setPath(doc.getRemotePath());
                copyRequest.setDstOwner(subFolder.getFolder().getOwner());
                copyRequest.setDstPath(remotePath);
                copyRequest.setOverwrite(overwrite);
                request = copyRequest;
            }
            else {
                CopyDocumentRequest copyRequest = new CopyDocumentRequest();
                copyRequest.setDocumentId(doc.getDocumentId());
                copyRequest.setOwner(doc.getOwner());
                copyRequest.setPath(doc.getRemotePath());
                copyRequest.setDstOwner(subFolder.getFolder().getOwner());
                copyRequest.setDstPath(remotePath);
                copyRequest.setOverwrite(overwrite);
                request = copyRequest;
            }

            // dispatch
            TaskManager.getInstance().dispatch(new ProxyTask(request) {
                @Override
                public void onCompleted(ServiceProxyResult result) {
                    // Each item is reported and refreshed on its own. A failure of one item does
                    // not stop the others.
                    if (result != null && result.getStatus() == 0) {
                        ErrorDisplay.showNotification("documentsPasteResult", doc.getFileName());
                        subFolder.refreshGUI();
                    }
                    else {
                        int code = (result==null)?100007:result.getStatus();
                        ErrorDisplay.showWarning("documentsPasteError",
                                doc.getFileName(), StatusCode.toString(code));
                    }
                }
            });
        }
    }

    /**
     * Changes the description of the given item with the given description.
     * @param doc document object whose description is going to be changed.
     * @param item document item object whose description is going to be changed.
     * @param description updated description of the document item/folder
     */
    public void updateDescription(final Document doc, final DocumentItem item, String description) {
        // An empty description returns early, so a description cannot be cleared through this
        // method.
        if (doc == null || StringUtil.isNullOrEmpty(description)) {
            return;
        }
        // create request to the server.
        UpdateDocumentRequest request = new UpdateDocumentRequest();
        request.setDocumentId(doc.getDocumentId());
        request.setDescription(description);
        // Without an item the description applies to the document. With an item it applies to that
        // item only.
        if (item != null) {
            request.setItemId(item.getItemId());
        }

        logger.debug("updated description:{}, itemId={}", request.getDescription(), request.getItemId());
        doc.setBusy(true);
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                doc.setBusy(false);
                final int status = (result==null)?100007:result.getStatus();
                if (status != 0) {
                    ErrorDisplay.showWarning("documentDescUpdateError",
                            doc.getFileName(), StatusCode.toString(status));
                }
                else if (item == null) {
                    ErrorDisplay.showNotification("documentDescUpdateResult", doc.getFullName());
                    // The local value changes only after the server confirms.
                    doc.setDescription(description);
                }
                else {
                    ErrorDisplay.showNotification("documentItemDescUpdateResult",
                            item.getDocument().getFullName(), item.getRevision());
                    item.setDescription(description);
                }
            }
        });
    }

    /**
     * Opens the delete dialog for deleting the selected documents.
     *
     * @param subFolder sub folder where document to be deleted
     */
    public void deleteSelectedDocuments(SubFolder subFolder) {
        if (subFolder == null) {
            return;
        }
        else if(subFolder.getSelectionSize() <= 0) {
            return;
        }

        final DeleteDialog dialog = new DeleteDialog(subFolder.getSelectedDocuments());
        dialog.setOnOk(event -> {
            // The dialog's own selection and revision are used, so they can differ from the
            // documents it was opened with.
            deleteDocument(subFolder, dialog.getSelectedDocuments(), dialog.getSelectedRevision());
        });
        dialog.show();
    }

    /**
     * Deletes the given selected documents or folders.
     *
     * @param subFolder sub folder where the selected documents
     * @param selectedDocuments documents to be deleted
     * @param revision          revision number of the document
     */
    public void deleteDocument(SubFolder subFolder, Set<Document> selectedDocuments, String revision) {
        if (selectedDocuments == null || selectedDocuments.isEmpty()) {
            logger.info("No document selected.");
            return;
        }

        final SubFolder currentFolder = (subFolder == null)?MainUI.getInstance().getCurrentSubFolder():subFolder;
        final SubFolderModel model = currentFolder.getModel();
        // A revision that is not an integer id means "all revisions". Those requests carry
        // revision -1 plus the document's full revision list. Otherwise the single parsed revision
        // is deleted.
        final boolean isAll = !StringUtil.isIntegerId(revision)/*not a revision number*/;

        // state shared by the completion handlers
        final int noOfFiles = selectedDocuments.size();
        final Set<Document> processedDocs = new HashSet<>();
        final List<Integer> errors = new LinkedList<>();

        MainUI.getInstance().closeSplitPane();
        // mark them as being busy
        for (Document doc: selectedDocuments) {
            doc.setBusy(true);
        }

        for (final Document doc: selectedDocuments) {
            logger.debug("Selected doc for Deletion, fullname:{}", doc.getFullName());

            if (doc.isFolder()) {
                // Folder deletes send the path in directory form from PathFactory. File deletes
                // send the remote path as is.
                String remotePath = PathFactory.getDirectoryPath(doc.getRemotePath()) ;
                DeleteFolderRequest request = new DeleteFolderRequest();
                request.setFolderId(doc.getDocumentId());
                request.setOwner(doc.getOwner());
                request.setPath(remotePath);

                // dispatch
                TaskManager.getInstance().dispatch(new ProxyTask(request) {
                    @Override
                    public void onCompleted(ServiceProxyResult result) {
                        processedDocs.add(doc);
                        int status = TaskUtil.getStatus(result);
                        if (status != 0) {
                            ErrorDisplay.showWarning("documentsDeleteError",
                                    doc.getFileName(), StatusCode.toString(status));
                            errors.add(status);
                            currentFolder.loadFiles(true);
                        }
                        else {
                            logger.debug("delete successful.");
                            model.removeDocument(doc);
                            ErrorDisplay.showNotification("documentsDeleteResult", noOfFiles, doc.getFullName());
                        }
                        logger.debug("noOfFiles:{} processed:{} allOK:{}", noOfFiles, processedDocs.size(), errors.isEmpty());
                    }
                });
            } else {
                DeleteDocumentRequest request = new DeleteDocumentRequest();
                request.setDocumentId(doc.getDocumentId());
                request.setOwner(doc.getOwner());
                request.setPath(doc.getRemotePath());
                if (isAll) {
                    request.setRevision(-1);
                    request.setRevisions(doc.getRevisions());
                }
                else {
                    request.setRevision(Integer.parseInt(revision));
                }

                // dispatch
                TaskManager.getInstance().dispatch(new ProxyTask(request) {
                    @Override
                    public void onCompleted(ServiceProxyResult result) {
                        processedDocs.add(doc);
                        int status = TaskUtil.getStatus(result);
                        if (status != 0) {
                            ErrorDisplay.showWarning("documentsDeleteError",
                                    doc.getFileName(), StatusCode.toString(status));
                            errors.add(status);
                        }
                        else {
                            logger.debug("delete successful.");
                            // A document leaves the model only when all revisions were deleted and
                            // it has no locked items. After a single-revision delete, or when
                            // locked items remain, the document stays and only its busy state is
                            // cleared.
                            if (isAll && !doc.hasLockedItems()) {
                                model.removeDocument(doc);
                                ErrorDisplay.showNotification("documentsDeleteResult", noOfFiles, doc.getFullName());
                            }
                            else {
                                model.setDocumentBusy(doc, false);
                            }
                        }

                        logger.debug("noOfFiles:{} processed:{} allOK:{}", noOfFiles, processedDocs.size(), errors.isEmpty());
                        // File deletions reload the folder on every completion. Folder deletions
                        // reload only on failure, after the model entry was kept.
                        currentFolder.loadFiles(true);
                    } // onCompleted
                });
            }
        }

        // The selection is cleared as soon as requests are dispatched, without waiting for their
        // results.
        model.clearSelection();
    }

    /**
     * Signs the given document after getting the related signature comments.
     *
     * @param subFolder  subFolder where the file resides
     * @param doc document to be reviewed
     */
    public void signDocument(final SubFolder subFolder, final Document doc) {
        if (doc == null) {
            return;
        }
        final ReviewDialog dlg = new ReviewDialog(doc);
        dlg.setOnOk(new DialogEventHandler() {
            @Override
            public void handle(DialogEvent event) {
                String status = dlg.getReviewStatus();
                String comment = dlg.getReviewComment();
                signDocument(subFolder, doc, status, comment);
            }
        });
        dlg.show();
    }

    /**
     * Sends the signing request to the server after choosing the right process related to the document type.
     *
     * @param subFolder subFolder where the file resides
     * @param doc    document to be signed
     * @param status new status value to be used for listing the item.
     * @param review status comment for audit
     */
    private void signDocument(SubFolder subFolder, Document doc, String status, String review) {
        if (doc == null || StringUtil.isNullOrEmpty(status)) {
            logger.error("Invalid parameters to sign document.");
            return;
        }

        // get the signature item.
        DocumentItem item = (doc.getSelectedItem() == null) ? doc.getLastItem() : doc.getSelectedItem();
        if (item == null) {
            logger.debug("No document item to review.");
            return;
        }
        Boolean isPdfSignConfig = Vault.getInstance().isPDFSignConfigured();
        // The local PDF signing path runs only when the item type matches DocumentType.PDF and PDF
        // signing is configured. Every other case, including an unconfigured PDF, sends a plain
        // review request to the server.
        if (item.getItemType().equals(DocumentType.PDF.toString()) && isPdfSignConfig) {
            logger.debug("Sign PDF document using pdfsign.");
            // When a USB token is configured but not inserted, signing stops silently here. The
            // user notification is shown by isUsbTokenInserted.
            if (Vault.getInstance().isUSBToken() && !isUsbTokenInserted()) return;
            processSignPDF(subFolder, doc, status, review, item);
        } else {
            handleCloakSigning(subFolder, doc, status, review, item);
        }
    }

    /**
     * Returns true if usb Token inserted for pdf signing.
     * @return true if usb Token inserted for pdf signing.
     */
    private Boolean isUsbTokenInserted() {
        ConfigObj cfg = Vault.getInstance().getCfg();
        try {
            // A config load with an empty file name is used only as a probe. Only
            // KeyStoreException is treated as a missing token. DSS connect and sign exceptions are
            // logged and still count as "inserted", so signing goes on to processSignPDF.
            SignPdfConfig.loadPdfConfig(cfg, "");
        } catch (ConnectDSSException e) {
            logger.error("ConnectDSSException ", e);
        } catch (SignDSSException e) {
            logger.error("SignDSSException ", e);
        } catch (KeyStoreException e) {
            logger.error(" Failed to sign, KeyStoreException ", e);
            ErrorDisplay.showNotification("msgInsertToken");
            return false;
        }
        return true;
    }

    /**
     * Creates a review request and sends it to the server.
     *
     * @param subFolder subFolder where the file resides
     * @param doc document to be reviewed
     * @param status new status value to mark the document
     * @param review comment for the used signature item
     * @param item document item to be signed with the given review and status
     */
    private void handleCloakSigning(SubFolder subFolder, Document doc, String status, String review,
                                    DocumentItem item) {
        // Without a sub folder, the current one is used for the busy state.
        final SubFolder folder = (subFolder == null)? MainUI.getInstance().getCurrentSubFolder() : subFolder;
        logger.debug("Selected Doc for signing, fullname:{}", doc.getFullName());
        // mark the document as busy.
        final SubFolderModel model = folder.getModel();
        if (model != null) {
            model.setDocumentBusy(doc, true);
        }

        ReviewDocumentRequest request = new ReviewDocumentRequest();
        request.setItemId(item.getItemId());
        request.setStatus(status);
        request.setReview(review);

        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                if (model != null) {
                    model.setDocumentBusy(doc, false);
                }
                // show the result.
                if (result == null || result.getStatus() != 0) {
                    int status = (result == null) ? 100007 : result.getStatus();
                    ErrorDisplay.showWarning("documentReviewError",
                            doc.getFileName(), StatusCode.toString(status));
                } else {
                    // show success
                    ErrorDisplay.showNotification("documentReviewResult", doc.getFileName());
                }
            }
        });
    }

    /**
     * Prompt a dialog to create a new folder under the current folder containing the selected item.
     */
    public void createFolder() {
        createFolder(null);
    }

    /**
     * Prompt a dialog to create a new folder under the given folder.
     *
     * @param argSubFolder sub folder where new folder will be created.
     */
    public void createFolder(SubFolder argSubFolder) {
        final SubFolder subFolder = (argSubFolder == null)?MainUI.getInstance().getCurrentSubFolder():argSubFolder;

        final Prompt prompt = new Prompt("newFolderTitle", "newFolderHeader");
        prompt.setOnOk(event -> {
            // create a folder.
            String folderName = prompt.getPromptResult();
            // A null prompt result ends creation silently.
            if (folderName == null) {
                return;
            }
            else if (!StringUtil.isValidDocumentName(folderName)) {
                ErrorDisplay.showWarning("msgInvalidFolderName");
                return;
            }
            else if (subFolder.getModel().findDocumentByName(folderName) != null) {
                ErrorDisplay.showWarning("msgDocFolderExists");
                return;
            }

            String owner = subFolder.getFolder().getOwner();
            String docPath = PathFactory.getDirectoryPath(subFolder.getFolder().getRemotePath(), folderName);
            logger.debug("Create new Folder, name:{}, owner:{}, path:{}", folderName, owner, docPath);

            CreateFolderRequest request = new CreateFolderRequest();
            request.setOwner(owner);
            request.setPath(docPath);
            subFolder.setBusy(true);
            TaskManager.getInstance().dispatch(new ProxyTask(request) {
                @Override
                public void onCompleted(ServiceProxyResult result) {
                    subFolder.setBusy(false);
                    final int status = (result==null)?100007:result.getStatus();
                    if (status != 0) {
                        ErrorDisplay.showWarning("createFolderError",
                                folderName, StatusCode.toString(status));
                    }
                    else {
                        // The folder is added to the model only after the server confirms
                        // creation.
                        Document doc = DocumentFactory.getInstance().getNewFolder(subFolder.getFolder(), folderName);
                        subFolder.getModel().addDocument(doc);
                        ErrorDisplay.showNotification("createFolderResult", folderName);
                    }
                }
            });
        });
        prompt.show();
    }

    /**
     * Downloads the given PDF item, signs it locally, uploads the signed copy and sends the review.
     *
     * @param subFolder subFolder where the file resides
     * @param doc    document to be signed
     * @param status new status value to mark the document
     * @param review comment for the signature
     * @param item   document item to be signed
     */
    public void processSignPDF(SubFolder subFolder, final Document doc, final String status,
                               final String review, DocumentItem item) {
        if (doc == null) {
            logger.error("In processSignPDF doc cannot be null/empty.");
            return;
        }

        if (item == null) {
            logger.warn("No item found.");
            return;
        }
        // create request
        DownloadDocumentRequest request = new DownloadDocumentRequest();
        request.setOwner(doc.getOwner());
        request.setPath(doc.getRemotePath());
        request.setRevision(doc.getRevision());
        request.setDocumentType(DocumentTypeHelper.getServerDocumentType(
                DocumentTypeHelper.getDocumentType(doc)));
        request.setDocumentId(doc.getDocumentId());
        request.setType(item.getItemType());
        request.setExtension(item.getExtension());
        request.setItemId(item.getItemId());
        request.setDataLength(item.getSize());//used exact size

        // register into manager
        doc.setBusy(true);
        ProxyTask task = new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                doc.setBusy(false);
                int code = result == null? 100007: result.getStatus();
                if (code == 0) {
                    DownloadDocumentResult dataResult = (DownloadDocumentResult)result;
                    SecureCacheInputStream stream = dataResult.getStream();
                    // The downloaded stream is rewound to the start before the signer reads it, so
                    // signing always starts from the beginning of the PDF.
                    stream.setPosition(0);
                    ConfigObj cfg = Vault.getInstance().getCfg();
                    String fileName = doc.getFileName();
                    ByteArrayOutputStream pdfTemp = new ByteArrayOutputStream();
                    ByteArrayOutputStream pdfOutput = new ByteArrayOutputStream();
                    try {
                        SignPdfConfig pdfcfg = SignPdfConfig.loadPdfConfig(cfg, fileName);
                        logger.debug("In processSignPDF pdf cfg signProvider {}", cfg.getSignProvider());
                        logger.debug("In processSignPDF pdf datastream {}", stream);
                        pdfcfg.setPdfSource(stream);

                        logger.debug("In processSignPDF pdf tempOutputStream {}", pdfTemp);
                        pdfcfg.setPdfTemp(pdfTemp);

                        logger.debug("In processSignPDF pdf signedOutputStream {}", pdfOutput);
                        pdfcfg.setPdfDest(pdfOutput);

                        logger.debug("In processSignPDF pdf bf pdfSign");
                        pdfSign(pdfcfg);
                        logger.debug("In processSignPDF pdf af pdfSign");
                        //upload the signed file
                        ByteArrayInputStream bi = new ByteArrayInputStream(pdfOutput.toByteArray());
                        uploadSignedFile(subFolder, doc, bi);
                    } catch (ConnectDSSException e) {
                        logger.error("Failed to sign {}", fileName);
                        logger.error("ConnectDSSException ", e);
                        code = 100007;
                    } catch (SignDSSException e) {
                        logger.error("Failed to sign {}", fileName);
                        logger.error("SignDSSException ", e);
                        code = 100007;
                    } catch (KeyStoreException e) {
                        logger.error(" Failed to sign, KeyStoreException ", e);
                        ErrorDisplay.showNotification("msgInsertToken");
                        code = 100007;
                    } catch (Exception e) {
                        logger.error(" Failed to sign, Exception ", e);
                        code = 100007;
                    } finally {
                        try {
                            pdfTemp.close();
                            pdfOutput.close();
                            stream.close();
                            // The review request is sent only after the streams are closed and
                            // only when signing succeeded. The signed copy has already been queued
                            // for upload by then. An IOException while closing skips the review.
                            if (code == 0) {
                                handleCloakSigning(subFolder, doc, status, review, item);
                            }
                        } catch (IOException e) {
                            logger.error(" Failed to sign, IOException ", e);
                        }
                    }
                }
                // send audit event
                sendEvent(doc, LogDocumentEventType.SIGN, code);
                // show the result.
                if (code != 0) {
                    ErrorDisplay.showNotification("errorSignFile", doc.getFileName(), StatusCode.toString(code));
                } else {
                    ErrorDisplay.showNotification("msgSignFile", doc.getFileName());
                }
            }

            @Override
            protected void updateProgressMessage(ProgressChangeEvent event) {
                double percentage = event.getProgress() * 1.0d / event.getTotal();
                if (percentage > 0.1) {
                    updateMessage(TextHelper.get("msgDownloading"));
                } else {
                    updateMessage(TextHelper.get("msgDecrypting"));
                }
            }
        };
        // The same parent-path trimming as in exportFile, so the node's progress binds to this
        // download.
        String docPath = StringUtil.getParentPath(doc.getFullName());
        if (docPath.endsWith("/") && !docPath.equals("/")) {
            docPath = docPath.substring(0, docPath.length() - 1);
        }
        final SubFolderModel model = SubFolderModelFactory.getInstance().find(docPath);
        if (model != null) {
            DocumentNode node = model.getDocumentNode(doc);
            if (node != null) {
                node.bindProgress(task.progressProperty());
                node.bindBusyMessage(task.messageProperty());
            }
        }
        // dispatch
        TaskManager.getInstance().dispatch(task);
    }

    /**
     * Signs the PDF described by the given configuration.
     * @param pdfcfg signing configuration
     * @throws Exception if signing fails
     */
    private void pdfSign(SignPdfConfig pdfcfg) throws Exception {
        try {
            PdfBoxSignPdf pdfBoxSignPdf = new PdfBoxSignPdf();
            // A false return from the signer becomes an exception. The caller's catch then sets
            // the failure code instead of uploading an unsigned file.
            if (!pdfBoxSignPdf.sign(pdfcfg)) {
                logger.warn("Failed to sign " + pdfcfg.getSrcFileName());
                throw new Exception("Failed to sign " + pdfcfg.getSrcFileName());
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Uploads the signed document.
     * @param subFolder subFolder where the document resides
     * @param document document to be uploaded
     * @param stream stream where the document content is read from.
     */
    private void uploadSignedFile(SubFolder subFolder, Document document, InputStream stream) {
        // The revision is reset to 0 on the shared document object before queuing, so the signed
        // content goes up as a new upload of that document.
        document.setRevision(0);
        UploadTask task = new UploadTask();
        task.setDocument(document);
        task.setStream(stream);
        task.setSubFolder(subFolder);
        Vault.getInstance().getDocumentUploader().addTask(task);
    }
}
