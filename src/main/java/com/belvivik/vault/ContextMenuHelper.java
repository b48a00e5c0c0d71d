/*
 * Builds the JavaFX context menus for browsing documents: a per-document menu over a sub-folder
 * listing, a per-item menu in the revisions view, a background menu for the folder layout, and a
 * sort menu. Each private factory checks selection size, folder type and the document's rights,
 * and returns either a ready MenuItem or null. addContextMenuItem drops nulls, so a menu holds
 * just the actions that passed their checks. Actions are lambdas that capture the sub-folder or
 * document at build time and hand work to DocumentHelper, dialogs, CopyHelper or SharingHelper.
 * Save-as lists the chosen destination, classifies name clashes, then confirms or exports.
 */
package com.belvivik.vault;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.ListUtil;
import com.belvivik.vault.controls.AddRevisionDialog;
import com.belvivik.vault.controls.CopyHelper;
import com.belvivik.vault.controls.DocumentRevisionsView;
import com.belvivik.vault.controls.ShareDialog;
import com.belvivik.vault.controls.UploadDialog;
import com.belvivik.vault.dialog.Confirm;
import com.belvivik.vault.dialog.Prompt;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.DocumentHelper;
import com.belvivik.vault.document.DocumentItem;
import com.belvivik.vault.document.DocumentType;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.document.FolderTypeHelper;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vault.model.SubFolderModel;
import com.belvivik.vault.util.FileNameUtil;
import com.belvivik.vault.util.ResourceHelper;
import com.belvivik.vault.util.SharingHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.Clipboard;
import javafx.stage.DirectoryChooser;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stateless apart from its one DocumentHelper, so the single instance from getInstance can serve
 * every menu.
 */
public class ContextMenuHelper {

    private final static Logger logger = LogManager.getLogger(ContextMenuHelper.class);
    /**
     * Shared by every action lambda built here, including ones that run long after the menu was
     * created.
     */
    private final DocumentHelper documentHelper = new DocumentHelper();

    /**
     * Lazy holder idiom: the instance is created when InstanceHolder is first initialised, and JVM
     * class initialisation makes that happen once even under concurrent first calls.
     */
    public static ContextMenuHelper getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Accepting null lets callers pass a factory result straight in; a factory that returned null
     * just leaves its item out.
     */
    private void addContextMenuItem(ContextMenu contextMenu, MenuItem menuItem) {
        if (contextMenu == null || menuItem == null)
            return;
        contextMenu.getItems().add(menuItem);
    }

    /**
     * Shown only when exactly one item is selected, so a selection of zero or two or more omits
     * Open even though a document was right-clicked. Folders are navigated inside the sub-folder;
     * anything else goes to DocumentHelper.openDocument.
     */
    private MenuItem getOpenItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;

        if (subFolder.getSelectionSize() != 1)
            return null;

        if (!document.isReadable()) {
            logger.trace("Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("open"));
        menuItem.setGraphic(ResourceHelper.getImageView("open_in_new_16.png"));
        // The lambda captures document and subFolder as they were when the menu was configured,
        // not as they are at click time.
        menuItem.setOnAction(actionEvent -> {
            if (document.isFolder()) {
                subFolder.openDocument(document);
            } else {
                documentHelper.openDocument(document, subFolder);
            }
        });

        return menuItem;
    }

    /**
     * Open item on revision mode
     *
     * @param documentItem to open
     * @return MenuItem for open
     */
    private MenuItem getOpenItem(DocumentItem documentItem) {
        // Revision-mode open has no selection check, because a DocumentItem stands alone. Folders
        // are excluded, and the target sub-folder is looked up from MainUI when clicked rather
        // than captured.
        if (documentItem == null || documentItem.getDocument() == null)
            return null;
        Document document = documentItem.getDocument();

        if (!document.isReadable() || document.isFolder()) {
            logger.trace("Is folder or not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("open"));
        menuItem.setGraphic(ResourceHelper.getImageView("open_in_new_16.png"));
        menuItem.setOnAction(actionEvent -> documentHelper.openDocument(document, MainUI.getInstance().getCurrentSubFolder()));

        return menuItem;
    }

    /**
     * Signing needs a single selection of a writable non-folder document; a read-only document
     * gets no Sign item.
     */
    private MenuItem getSignItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;

        if (subFolder.getSelectionSize() != 1)
            return null;

        if (document.isFolder() || !document.isWritable()) {
            logger.trace("Wrong type or Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("sign"));
        menuItem.setGraphic(ResourceHelper.getImageView("review_16.png"));
        menuItem.setOnAction(actionEvent -> documentHelper.signDocument(subFolder, document));

        return menuItem;
    }

    /**
     * Sign for revision mode
     *
     * @param documentItem to sign
     * @return MenuItem for sign
     */
    private MenuItem getSignItem(DocumentItem documentItem) {
        if (documentItem == null || documentItem.getDocument() == null)
            return null;
        Document document = documentItem.getDocument();

        if (document.isFolder() || !document.isWritable()) {
            logger.trace("Wrong type or not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("sign"));
        menuItem.setGraphic(ResourceHelper.getImageView("review_16.png"));
        // Revision mode has no sub-folder, so null is passed in its place.
        menuItem.setOnAction(actionEvent -> documentHelper.signDocument(null, document));

        return menuItem;
    }

    /**
     * Rights are checked on both sides: the document must be readable and the containing folder
     * writable, since the rename changes the folder's listing.
     */
    private MenuItem getRenameItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;

        if (subFolder.getSelectionSize() != 1)
            return null;

        if (!document.isReadable() || !subFolder.getFolder().isWritable()) {
            logger.trace("Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("rename"));
        menuItem.setGraphic(ResourceHelper.getImageView("rename_box_16.png"));
        menuItem.setOnAction(actionEvent -> {
            String msg = TextHelper.get("renameFileTo", document.getFileName());

            Prompt prompt = new Prompt("renameItemTitle", msg);
            prompt.setOnOk(dialogEvent -> {
                // The prompt result is stored on the document before renameDocument runs, so the
                // sub-folder sees the new name when it performs the rename.
                document.setNewFileName(prompt.getPromptResult());
                subFolder.renameDocument(document);
            });
            prompt.show();
        });

        return menuItem;
    }

    /**
     * The gate checks only the right-clicked document (not virtual, readable), but the action
     * copies the whole current selection of the sub-folder.
     */
    private MenuItem getCopyItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;

        if (document.isVirtualDirectory() || !document.isReadable()) {
            logger.trace("Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("copy"));
        menuItem.setGraphic(ResourceHelper.getImageView("copy_16.png"));
        menuItem.setOnAction(actionEvent -> {
            CopyHelper.getInstance().copy(subFolder.getSelectedDocuments());
        });

        return menuItem;
    }

    /**
     * Like copy, the item is gated on the clicked document being removable and non-virtual, while
     * the action deletes the sub-folder's selected documents.
     */
    private MenuItem getDeleteItem(SubFolder subFolder, Document document) {
        if (document == null)
            return null;

        if (document.isVirtualDirectory() || !document.isRemovable()) {
            logger.trace("Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("delete"));
        menuItem.setGraphic(ResourceHelper.getImageView("delete_grey_16.png"));
        menuItem.setOnAction(actionEvent -> {
            documentHelper.deleteSelectedDocuments(subFolder);
        });

        return menuItem;
    }

    /**
     * Delete menu item for revision mode
     *
     * @param revisionsView to update
     * @param documentItem  to delete
     * @return MenuItem for delete
     */
    private MenuItem getDeleteItem(DocumentRevisionsView revisionsView, DocumentItem documentItem) {
        // Without a revisions view the item is omitted, because the delete must go through that
        // view to remove the format.
        if (revisionsView == null || documentItem == null || documentItem.getDocument() == null)
            return null;
        Document document = documentItem.getDocument();

        if (document.isFolder() || !document.isRemovable()) {
            logger.trace("Wrong type or Not enough rights.");
            return null;
        }

        // Locked or pending items get no Delete entry at all, rather than a disabled one.
        if (documentItem.isLocked() || documentItem.isPending()) {
            logger.debug("Item locked or pending.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("delete"));
        menuItem.setGraphic(ResourceHelper.getImageView("delete_grey_16.png"));
        menuItem.setOnAction(actionEvent -> {
            // The confirmation names the exact format being removed, built from file name,
            // revision and extension, since a document can have several.
            String msg = TextHelper.get("confirmDeleteFormat", document.getFileName(), documentItem.getRevision(), documentItem.getExtension());
            Confirm confirm = new Confirm("promptDeleteVersionTitle", msg);
            confirm.setOnOk(dialogEvent -> revisionsView.deleteDocumentFormat(document, documentItem));
            confirm.show();
        });

        return menuItem;
    }

    /**
     * Offered only in an Outbox folder with a non-empty selection. If any selected document lacks
     * resource access, the whole item is dropped, because the action reads that access for every
     * document.
     */
    private MenuItem getStopSharingItem(SubFolder subFolder) {
        if (subFolder == null)
            return null;

        if (FolderTypeHelper.getFolderType(subFolder.getFolder()) != FolderType.Outbox) {
            logger.trace("Not outbox.");
            return null;
        }

        // The list is taken once here and captured by the lambda, so the action works on the
        // selection as it stood when the menu was built.
        List<Document> selectedDocuments = subFolder.getSelectedDocuments();
        if (selectedDocuments == null || selectedDocuments.isEmpty())
            return null;

        for (Document document : selectedDocuments) {
            if (document.getResourceAccess() == null) {
                logger.warn("Resource access not set on document.");
                return null;
            }
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("stopSharing"));
        menuItem.setGraphic(ResourceHelper.getImageView("no_entry_16.png"));
        menuItem.setOnAction(actionEvent -> {
            SharingHelper sharingHelper = new SharingHelper();

            // Revoke all access from the current users and circles of each document
            for (Document document : selectedDocuments) {
                // The current users and circles are read when clicked, one document at a time, and
                // passed as the holders whose access is replaced by AccessRights.none().
                List users = ListUtil.from(document.getResourceAccess().getUser());
                List circles = ListUtil.from(document.getResourceAccess().getCircle());

                sharingHelper.shareDocument(ListUtil.from(document), AccessRights.none(), null, null, null, users, circles);
            }
        });

        return menuItem;
    }

    private MenuItem getShareItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;

        // Sharing depends only on owning the folder being viewed; the document is null-checked but
        // its own rights are not examined, and the dialog gets the whole sub-folder.
        if (!subFolder.getFolder().isOwn()) {
            logger.trace("Not owner.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("share"));
        menuItem.setGraphic(ResourceHelper.getImageView("share_16.png"));
        menuItem.setOnAction(actionEvent -> {
            ShareDialog dialog = new ShareDialog(subFolder);
            dialog.show();
        });

        return menuItem;
    }

    /**
     * Adding a revision applies only to writable non-folder documents; folders return null before
     * the rights check, so they log nothing.
     */
    private MenuItem getNewRevisionItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;

        if (document.isFolder())
            return null;

        if (!document.isWritable()) {
            logger.trace("Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("addNewRevision"));
        menuItem.setGraphic(ResourceHelper.getImageView("cloud_add_16.png"));
        menuItem.setOnAction(actionEvent -> {
            AddRevisionDialog revisionDialog = new AddRevisionDialog(subFolder, document);
            revisionDialog.show();
        });

        return menuItem;
    }

    private MenuItem getSaveAsItem(SubFolder subFolder, Document document) {
        if (subFolder == null || document == null)
            return null;
        // Real folders may be saved, since saveDocument exports folders recursively via
        // exportFolder; only virtual directories are refused.
        if (document.isVirtualDirectory()) {
            logger.trace("Cannot export virtual folders.");
            return null;
        }
        if (!document.isDownloadable()) {
            logger.trace("Not enough rights.");
            return null;
        }
        MenuItem menuItem = new MenuItem(TextHelper.get("saveAs"));
        menuItem.setGraphic(ResourceHelper.getImageView("download_grey_16.png"));
        menuItem.setOnAction(actionEvent -> {
            // The whole current selection is saved, not just the clicked document.
            saveDocument(subFolder, subFolder.getSelectedDocuments());
        });

        return menuItem;
    }

    private MenuItem getSaveAsItem(DocumentItem documentItem) {
        if (documentItem == null || documentItem.getDocument() == null)
            return null;

        Document document = documentItem.getDocument();
        // In revision mode only a single non-folder document can be exported, so there is no
        // destination chooser or clash check here.
        if (document.isFolder() || !document.isDownloadable()) {
            logger.trace("Wrong type or Not enough rights.");
            return null;
        }

        MenuItem menuItem = new MenuItem(TextHelper.get("saveAs"));
        menuItem.setGraphic(ResourceHelper.getImageView("download_grey_16.png"));
        menuItem.setOnAction(actionEvent -> documentHelper.exportDocument(document));

        return menuItem;
    }

    /**
     * Empty context menu for sub folder
     *
     * @param subFolder is the source sub folder
     * @param document  is the selected document
     * @return empty context menu
     */
    public ContextMenu getDocumentContextMenu(SubFolder subFolder, Document document) {
        // Both arguments are unused; the menu starts empty and ConfigureContextMenu is the method
        // that adds items to a menu.
        ContextMenu itemContextMenu = new ContextMenu();
        itemContextMenu.setAutoHide(true);
        return itemContextMenu;
    }

    /**
     * Initialize context menu for document layout
     *
     * @param contextMenu is the source context menu
     * @param subFolder   is the source sub folder
     * @param document    is the selected document
     */
    public void ConfigureContextMenu(ContextMenu contextMenu, SubFolder subFolder, Document document) {
        // Clearing first matters because the same menu may be configured again for each
        // right-click; without it, items would pile up. The add order below fixes the order shown
        // to the user.
        if (contextMenu == null)
            return;
        // Clear prior.
        contextMenu.getItems().clear();
        // Open menu item
        addContextMenuItem(contextMenu, getOpenItem(subFolder, document));
        // Sign menu item
        addContextMenuItem(contextMenu, getSignItem(subFolder, document));
        // Rename menu item
        addContextMenuItem(contextMenu, getRenameItem(subFolder, document));
        // Copy menu item
        addContextMenuItem(contextMenu, getCopyItem(subFolder, document));
        // Delete menu item
        addContextMenuItem(contextMenu, getDeleteItem(subFolder, document));
        // Share menu item
        addContextMenuItem(contextMenu, getShareItem(subFolder, document));
        // Stop sharing menu item
        addContextMenuItem(contextMenu, getStopSharingItem(subFolder));
        // Add New Revision item
        addContextMenuItem(contextMenu, getNewRevisionItem(subFolder, document));
        // Save As item
        addContextMenuItem(contextMenu, getSaveAsItem(subFolder, document));
    }

    /**
     * Context menu for document item on revisions layout.
     *
     * @param revisionsView to update
     * @param documentItem  to operate on
     * @return context menu for document item
     */
    public ContextMenu getItemContextMenu(DocumentRevisionsView revisionsView, DocumentItem documentItem) {
        // Unlike getLayoutContextMenu, this returns null instead of an empty menu when there is no
        // document. A null revisionsView only drops Delete, because getDeleteItem checks it.
        if (documentItem == null || documentItem.getDocument() == null)
            return null;
        ContextMenu contextMenu = new ContextMenu();

        addContextMenuItem(contextMenu, getOpenItem(documentItem));
        addContextMenuItem(contextMenu, getDeleteItem(revisionsView, documentItem));
        addContextMenuItem(contextMenu, getSaveAsItem(documentItem));
        contextMenu.setAutoHide(true);
        return contextMenu;
    }

    /**
     * Sort items carry no sub-folder; they act on whichever sub-folder MainUI reports as current
     * when clicked.
     */
    public ContextMenu getSortMenu() {
        ContextMenu menu = new ContextMenu();
        addContextMenuItem(menu, getSortByNameItem());
        addContextMenuItem(menu, getSortByDateItem());
        menu.setAutoHide(true);
        return menu;
    }

    private MenuItem getSortByNameItem() {
        MenuItem menuItem = new MenuItem(TextHelper.get("sortByName"));
        menuItem.setGraphic(ResourceHelper.getImageView("name.png"));
        menuItem.setOnAction(actionEvent -> {
            // Get current sub folder.
            SubFolder subFolder = MainUI.getInstance().getCurrentSubFolder();
            // Sorting is a model setting on the sub-folder, so it applies to that sub-folder and
            // not to the documents.
            subFolder.getModel().setSortBy(SubFolderModel.SortBy.NAME);
        });
        return menuItem;
    }

    private MenuItem getSortByDateItem() {
        MenuItem menuItem = new MenuItem(TextHelper.get("sortByDate"));
        menuItem.setGraphic(ResourceHelper.getImageView("date.png"));
        menuItem.setOnAction(actionEvent -> {
            // Get current sub folder.
            SubFolder subFolder = MainUI.getInstance().getCurrentSubFolder();
            subFolder.getModel().setSortBy(SubFolderModel.SortBy.DATE);
        });
        return menuItem;
    }

    /**
     * Gives back the folder being viewed when it is a real, writable directory, and null
     * otherwise. The "new" items use it to decide whether to appear, and openNewDocument uses it
     * to get the parent.
     */
    private Document getWritableFolder(SubFolder subFolder) {
        if (subFolder == null)
            return null;

        Document folderDoc = subFolder.getFolder();
        if (folderDoc.isVirtualDirectory() || !folderDoc.isWritable()) {
            logger.trace("Not enough rights.");
            return null;
        }
        return folderDoc;
    }

    private MenuItem getNewFolderItem(SubFolder subFolder) {
        return getNewItem(subFolder, "newFolder", "folder_16.png", actionEvent -> {
            documentHelper.createFolder(subFolder);
        });
    }

    private MenuItem getNewTextItem(SubFolder subFolder) {
        return getNewItem(subFolder, "newText", "text_16.png", actionEvent -> {
            openNewDocument(subFolder, DocumentType.Text);
        });
    }

    private MenuItem getNewMarkdownItem(SubFolder subFolder) {
        return getNewItem(subFolder, "newMarkdown", "markdown_16.png", actionEvent -> {
            openNewDocument(subFolder, DocumentType.Markdown);
        });
    }

    /**
     * key is a TextHelper text key and resourceName an icon resource; every item built here shares
     * the writable-folder check, so none of the creation items appears in a read-only or virtual
     * folder.
     */
    private MenuItem getNewItem(SubFolder subFolder, String key, String resourceName, EventHandler<ActionEvent> eventHandler) {
        Document folderDoc = getWritableFolder(subFolder);
        if (folderDoc == null)
            return null;

        MenuItem menuItem = new MenuItem(TextHelper.get(key));
        menuItem.setGraphic(ResourceHelper.getImageView(resourceName));
        menuItem.setOnAction(eventHandler);

        return menuItem;
    }

    private void openNewDocument(SubFolder subFolder, DocumentType documentType) {
        // The folder is fetched again when clicked rather than captured, so the new document's
        // parent reflects the folder's state at that moment.
        Document folderDoc = getWritableFolder(subFolder);
        // A new document of the requested type is created in that folder with the localised
        // "untitled" name and opened in a document stage; nothing is written to the listing here.
        Document newDoc = DocumentFactory.getInstance().getNewDocument(folderDoc, TextHelper.get("untitled"), documentType);
        MainUI.getInstance().openDocumentStage(newDoc, subFolder, true);
    }

    private MenuItem getPasteItem(SubFolder subFolder) {
        if (subFolder == null)
            return null;
        // Paste menu item
        Document document = subFolder.getFolder();
        if (document.isVirtualDirectory() || !document.isWritable()) {
            logger.trace("Not enough rights.");
            return null;
        }
        // The item appears if either source has content: documents copied inside the app through
        // CopyHelper, or files on the system clipboard.
        if (CopyHelper.getInstance().hasDocuments() || Clipboard.getSystemClipboard().hasFiles()) {
            MenuItem menuItem = new MenuItem(TextHelper.get("paste"));
            menuItem.setGraphic(ResourceHelper.getImageView("paste_16.png"));
            menuItem.setOnAction(actionEvent -> {
                // Sources are checked again when clicked, and internal copies win: if both are
                // present, the clipboard files are ignored.
                if (CopyHelper.getInstance().hasDocuments()) {
                    documentHelper.pasteDocuments(subFolder);
                } else {
                    documentHelper.dropFiles(subFolder, Clipboard.getSystemClipboard().getFiles());
                }
            });
            return menuItem;
        } else {
            logger.trace("Nothing has been copied.");
            return null;
        }
    }

    private MenuItem getUploadItem(SubFolder subFolder) {
        if (subFolder == null)
            return null;
        // Upload menu item
        Document doc = subFolder.getFolder();
        // Upload uses the same rule as paste: the folder itself must be real and writable.
        if (doc.isVirtualDirectory() || !doc.isWritable()) {
            logger.trace("Not enough rights.");
            return null;
        }
        MenuItem menuItem = new MenuItem(TextHelper.get("upload"));
        menuItem.setGraphic(ResourceHelper.getImageView("upload_16.png"));
        menuItem.setOnAction(actionEvent -> {
            UploadDialog dialog = new UploadDialog(subFolder);
            dialog.show();
        });
        return menuItem;
    }

    private MenuItem getRefreshItem(SubFolder subFolder) {
        if (subFolder == null)
            return null;
        // Refresh menu item
        MenuItem refreshMenuItem = new MenuItem(TextHelper.get("refresh"));
        refreshMenuItem.setGraphic(ResourceHelper.getImageView("reload_16.png"));
        // true is passed through to loadFiles to reload the listing.
        refreshMenuItem.setOnAction(actionEvent -> subFolder.loadFiles(true));
        return refreshMenuItem;
    }

    public ContextMenu getLayoutContextMenu(SubFolder subFolder) {
        // Always returns a menu. It stays empty for a null sub-folder or an Invalid or Search
        // folder type, and auto-hide is set only on the filled menu.
        ContextMenu layoutContextMenu = new ContextMenu();
        if (subFolder != null && subFolder.getType() != FolderType.Invalid && subFolder.getType() != FolderType.Search) {
            // New folder
            addContextMenuItem(layoutContextMenu, getNewFolderItem(subFolder));
            // New Text item
            addContextMenuItem(layoutContextMenu, getNewTextItem(subFolder));
            // New Markdown item
            addContextMenuItem(layoutContextMenu, getNewMarkdownItem(subFolder));
            // Paste menu item
            addContextMenuItem(layoutContextMenu, getPasteItem(subFolder));
            // Upload menu item
            addContextMenuItem(layoutContextMenu, getUploadItem(subFolder));
            // Reload menu item
            addContextMenuItem(layoutContextMenu, getRefreshItem(subFolder));
            layoutContextMenu.setAutoHide(true);
        }
        return layoutContextMenu;
    }

    /**
     * Save files and folders to a user-chosen location.
     *
     * @param source the source sub folder
     * @param list   list of files and folders to save
     */
    private void saveDocument(SubFolder source, List<Document> list) {
        // An empty or null list returns before the chooser opens, so the user is never asked for a
        // destination with nothing to save.
        if (list == null || list.isEmpty()) {
            logger.debug("No doc to save");
            return;
        }
        // Browse to the destination folder
        DirectoryChooser fileChooser = new DirectoryChooser();
        // The chooser is owned by the main stage; a null result means the user closed it without
        // choosing, and nothing happens.
        File fileDest = fileChooser.showDialog(MainUI.getInstance().stage);
        if (fileDest == null) {
            logger.debug("User canceled");
            return;    // user canceled
        }
        // Get directory path of files.
        List<Path> pathList = new ArrayList<>();
        String dest = fileDest.getAbsolutePath();
        // Only the top level of the destination is listed. On an I/O error the error is logged and
        // the clash check below uses whatever entries were gathered, which may be none.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(Paths.get(dest))) {
            for (Path path : stream) {
                pathList.add(path);
            }
        } catch (DirectoryIteratorException ex) {
            logger.error(" I/O error encounted during the iteration of files in the directory", ex);
        } catch (IOException ex) {
            logger.error(" I/O error encounted", ex);
        }
        // Check for potential overwrite and conflicts
        boolean overwrite = false, conflict = false;
        for (Document doc : list) {
            if (doc.isFolder()) // Check if containing a conflict : Folder with file name.
                for (Path path : pathList) {
                    File f = new File(path.toString());
                    // Checking if a directory with the same name exists.
                    if (f.isDirectory()) {
                        String docName = doc.getFileName();
                        if (f.getName().equals(docName))
                            overwrite = true;
                    } else {
                        // Checking if a file with the same name exists.
                        String docName = doc.getFileName();
                        if (FileNameUtil.getFileNameOnly(path).equals(docName))
                            conflict = true;
                    }
                }
            else {
                // Checking if a file with the same name exists.
                for (Path path : pathList) {
                    File f = new File(path.toString());
                    if (!f.isDirectory()) {
                        if (FileNameUtil.getFileNameOnly(path).equals(doc.getFileName()))
                            overwrite = true;
                    } else {
                        // Checking if a directory with the same name exists.
                        if (f.getName().equals(doc.getFileName()))
                            conflict = true;
                    }
                }
            }
        }
        // Conflict outranks overwrite: one conflict anywhere aborts the whole save after a notice
        // whose OK only closes it, and nothing is exported.
        if (conflict) {
            logger.warn("Conflicts found.");
            String msg = TextHelper.get("promptConflict");
            Confirm confirm = new Confirm(msg);
            confirm.setOnOk(event -> confirm.close());
            confirm.show();
            return;
        }
        // An overwrite exports the whole list only if the user confirms; with no clash of either
        // kind the export starts straight away.
        if (overwrite) {
            String msg = TextHelper.get("confirmOverwrite");
            Confirm confirm = new Confirm(msg);
            confirm.setOnOk(event -> export(dest, list));
            confirm.show();
        } else
            export(dest, list);
    }

    /**
     * Each document is exported into dest as its kind requires. For files the selected item is set
     * to the last item before exportFile, which also changes the document's selection state.
     */
    private void export(String dest, List<Document> list) {
        for (Document document : list) {
            if (document.isFolder()) {
                documentHelper.exportFolder(dest, document);
            } else {
                document.setSelectedItem(document.getLastItem());
                documentHelper.exportFile(dest, document);
            }
        }
    }

    /**
     * Holds the singleton; the nested class is not initialised until getInstance first reads it.
     */
    private static final class InstanceHolder {
        private static final ContextMenuHelper instance = new ContextMenuHelper();
    }

}
