/*
 * Searches the user's personal document tree and inbox on the client. It dispatches asynchronous
 * listing requests, filters each response by a case-insensitive substring match, and adds the hits
 * to the model of the search root folder. A folder listing dispatches more listings for its
 * subfolders, so the walk proceeds as a tree of callbacks. An atomic worker count tracks the
 * requests still outstanding, and when it returns to zero the model's busy flag is cleared, which
 * `searching` mirrors. A cancel flag, checked at each step, stops new requests from being
 * dispatched.
 */
package com.belvivik.vault.util;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.DocumentFactory;
import com.belvivik.vault.document.PathFactory;
import com.belvivik.vault.model.SubFolderModel;
import com.belvivik.vault.model.SubFolderModelFactory;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetInboxItemsResult;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ListFolderResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SearchHelper
{
    private static final Logger logger = LogManager.getLogger(SearchHelper.class);

    /**
     * Number of dispatched requests whose callbacks have not yet run. It is raised before each
     * dispatch and lowered in each callback's finally block.
     */
    private AtomicInteger workerCount = new AtomicInteger(0);
    private String lastSearchTerm;
    private String currentSearchTerm;
    private BooleanProperty searching = new SimpleBooleanProperty(false);
    private SubFolderModel model = null;
    /**
     * Set only when the last worker of a search finishes without cancellation. A cancelled search
     * leaves it false, so the same term can be searched again.
     */
    private boolean searchCompleted = false;
    private boolean searchCancelled = false;

    /*
     * Properties
     */
    public String getLastSearchTerm() {
        return lastSearchTerm;
    }

    public String getCurrentSearchTerm() {
        return currentSearchTerm;
    }

    public boolean isSearching() {
        return searching.get();
    }

    public ReadOnlyBooleanProperty searchingProperty() {
        return searching;
    }

    /**
     * Ignored while a search is busy or when the term is blank. The term is trimmed and
     * lowercased, so "  Report " and "report" count as the same term, and a search that already
     * completed is not repeated.
     */
    public synchronized void search(String searchTerm)
    {
        if (searching.get()) {
            logger.trace("Searching is ongoing");
            return;
        }

        if (searchTerm == null || searchTerm.trim().isEmpty()) {
            logger.trace("No search term defined.");
            return;
        }

        String term = searchTerm.trim().toLowerCase();
        if (searchCompleted && StringUtil.equal(term, lastSearchTerm)) {
            logger.trace("Search term is the same as the previous one.");
            return;
        }

        loadResults(term);
    }

    /**
     * Clearing busy on the model also clears `searching`, so a new search may start at once.
     * Callbacks still in flight still run, but their processing methods return early on the cancel
     * flag.
     */
    public synchronized void stop() {
        searchCancelled = true;
        getModel().setBusy(false);
        logger.debug("Search cancelled");
    }

    /**
     * Lazily fetches the search root's model. After the binding, `searching` follows the model's
     * busy flag and cannot be set directly.
     */
    private SubFolderModel getModel() {
        if (model != null)
            return model;
        Document folder = DocumentFactory.getInstance().getSearchRootFolder();
        model = SubFolderModelFactory.getInstance().getModel(folder);
        searching.bind(model.busyProperty());
        return model;
    }

    private void loadResults(String searchTerm) {
        logger.info("Search started with search term: {}", searchTerm);
        currentSearchTerm = searchTerm;
        searchCompleted = false;
        searchCancelled = false;

        try
        {
            getModel().setBusy(true);
            getModel().clearDocuments();

            // search personal folders
            String username = TaskManager.getInstance().getUserCredential().getUsername();
            searchFolder(username, DocumentFactory.DOCUMENTS_ROOT_NAME);

            // search inbox (including shared to circles)
            searchInbox();
        } catch (Exception e) {
            logger.warn("Exception while searching.", e);
            // Busy is cleared here because setup failed before the worker count could finish the
            // search.
            getModel().setBusy(false);
        }
    }

    private void workerCompleted() {
        int workersLeft = workerCount.decrementAndGet();
        logger.debug("Worker completed. Remaining worker count: {}", workersLeft);

        // Each folder callback dispatches its subfolder listings, raising the count, before its
        // own finally lowers it, so a pending subtree keeps the count above zero. For example, a
        // root listing with two subfolders raises the count by 2 and then lowers it by 1.
        if (workersLeft == 0) {
            lastSearchTerm = currentSearchTerm;
            if (!searchCancelled) {
                searchCompleted = true;
            }
            getModel().setBusy(false);
        }
    }

    private void searchInbox() {
        if (searchCancelled) {
            logger.debug("Searching inbox cancelled.");
            return;
        }

        workerCount.incrementAndGet();
        GetInboxItemsRequest request = new GetInboxItemsRequest();
        request.setRefresh(false);
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                try {
                    // A null result is treated as a failing status and is reported through the
                    // warning display like any nonzero status.
                    int status = (result == null) ? 100007 : result.getStatus();
                    if (status != 0) {
                        ErrorDisplay.showWarning("errorLoadInbox", StatusCode.toString(status));
                    } else {
                        GetInboxItemsResult getInboxItemsResult = (GetInboxItemsResult) result;
                        List<ResourceAccessInfo> accessList = getInboxItemsResult.getAccess();
                        logger.debug("SEARCHINBOX before processSearchInbox");
                        processInboxItems(accessList);
                    }
                } catch (Exception e) {
                    logger.warn("Failed to process inbox search results.");
                } finally {
                    // Decrementing in finally keeps the count right even when the display or
                    // processing step throws.
                    workerCompleted();
                }
            }
        });
    }

    /**
     * Skips inbox entries that the current user shared, and adds each folder or document whose
     * base name or description contains the term. Only matching, readable inbox folders are
     * collected for a deeper listing, so the contents of a non-matching inbox folder are not
     * searched.
     */
    private void processInboxItems(List<ResourceAccessInfo> accessList) {
        if (searchCancelled) {
            logger.debug("Searching inbox cancelled.");
            return;
        }

        // note: do not search shared by me, just look at inbox

        Map<String, String> folders = new HashMap<>();

        for (ResourceAccessInfo info: accessList) {
            Document ditem = null;
            if (info.getResourceType().equals("FOLDER") && info.getFolder() != null) {
                // The own-share check differs by type: folders compare the owner ID with the
                // user's ID, while documents compare the owner with the username.
                if (info.getFolder().getOwnerId().equals(TaskManager.getInstance().getUserCredential().getUserId())) {
                    // shared (to circle) by me
                    continue;
                }

                // Without owner info, the folder's ID is used as the owner name.
                String owner = (info.getFolder().getOwnerInfo() == null) ? info.getFolder().getId() : info.getFolder().getOwnerInfo().getUsername();
                ditem = DocumentFactory.getInstance().getTopLevelInboxFolder(owner, info);
                logger.debug("SEARCHINBOX folder ditem:{}", ditem.getFullName());
            }
            else if (info.getResourceType().equals("DOCUMENT") && info.getDocument() != null) {
                if (info.getDocument().getOwner().equals(TaskManager.getInstance().getUserCredential().getUsername())) {
                    // shared (to circle) by me
                    continue;
                }

                ditem = DocumentFactory.getInstance().getDocument(info);
                logger.debug("SEARCHINBOX document ditem:{}", ditem.getFullName());
            }
            else {
                logger.warn("Invalid resource type, or empty document/folder info.");
            }

            if (ditem != null) {
                String name = StringUtil.basename(ditem.getFullName());        // for document
                String desc = ditem.getDescription();
                String searchTerm = getCurrentSearchTerm();
                boolean match = (name != null && name.toLowerCase().contains(searchTerm) || (desc != null && desc.toLowerCase().contains(searchTerm)));
                if (match) {
                    if (ditem.isFolder()) {
                        // don't go into folder i cannot read
                        AccessRights rights = new AccessRights(info.getAccess());
                        // A matching but unreadable folder is still added as a result; it is only
                        // left out of the recursive listing.
                        if (!rights.isReadable()) {
                            logger.info("Skip folder {}{} because it is not readable.", ditem.getOwner(), ditem.getRemotePath());
                        } else {
                            // Keying by full name lists each folder once; a later entry with the
                            // same name replaces the stored owner.
                            folders.put(ditem.getFullName(), ditem.getOwner());
                            logger.debug("SEARCHINBOX fullName:{} owner:{}", ditem.getFullName(), ditem.getOwner());
                        }
                    }
                    updateResult(ditem);
                }
            }
        }

        for (Map.Entry<String, String> entry : folders.entrySet()) {
            // search sub folders
            String path = entry.getKey();
            String owner = entry.getValue();
            searchFolder(owner, path);
        }
    }

    /**
     * Lists one folder for the given owner, converting the full name to a directory path with
     * PathFactory. The count is raised before dispatch, so the request is counted even if its
     * callback runs at once.
     */
    private void searchFolder(String owner, String fullName) {
        if (searchCancelled) {
            logger.debug("Searching folder cancelled.");
            return;
        }

        workerCount.incrementAndGet();
        ListFolderRequest request = new ListFolderRequest();
        request.setOwner(owner);
        String path = PathFactory.getDirectoryPath(fullName);
        request.setPath(path);
        logger.debug("path set to:{}", request.getPath());
        TaskManager.getInstance().dispatch(new ProxyTask(request) {
            @Override
            public void onCompleted(ServiceProxyResult result) {
                try {
                    int status = (result == null) ? 100007 : result.getStatus();
                    if (status != 0) {
                        ErrorDisplay.showWarning("errorProcessFolder", StatusCode.toString(status));
                    } else {
                        ListFolderResult folderResult = (ListFolderResult) result;
                        List<DocumentInfo> documents = folderResult.getDocuments();
                        List<FolderInfo> folders = folderResult.getFolders();
                        processFolderItems(documents, folders, fullName);
                    }
                } catch (Exception e) {
                    logger.warn("Failed to process folder search results.");
                } finally {
                    workerCompleted();
                }
            }
        });
    }

    /**
     * Every subfolder found here is listed recursively, whether it matches or not. A folder
     * matches on its name only, while a document matches on its name or description.
     */
    private void processFolderItems(List<DocumentInfo> documents, List<FolderInfo> folders, String path) {
        if (searchCancelled) {
            logger.debug("Searching folder cancelled.");
            return;
        }

        Map<String, String> subfolders = new HashMap<>();
        String searchTerm = getCurrentSearchTerm();
        for (FolderInfo folder : folders) {
            // Builds the child's full name from the parent's, so parent "x/y" and child "z" give
            // "/x/y/z".
            String fullName = "/"+path+"/"+folder.getName();
            Document ditem = DocumentFactory.getInstance().getFolder(fullName);
            logger.debug("SEARCHFOLDER fullName:{}, owner:{}", ditem.getFullName(), ditem.getOwner());
            subfolders.put(ditem.getFullName(), ditem.getOwner());
            if (folder.getName().toLowerCase().contains(searchTerm)) {
                updateResult(ditem);
            }
        }

        for (Map.Entry<String, String> entry : subfolders.entrySet()) {
            // search sub folders
            String fullName = entry.getKey();
            String owner = entry.getValue();
            logger.debug("SEARCHFOLDER path:{}, owner:{}", fullName, owner);
            searchFolder(owner, fullName);
        }

        // process documents
        for (DocumentInfo itemInfo : documents) {
            String name = itemInfo.getName();
            String desc = itemInfo.getDescription();
            boolean match = ((name != null && name.toLowerCase().contains(searchTerm)) || (desc != null && desc.toLowerCase().contains(searchTerm)));
            if (match) {
                // Matching documents are built with the search root folder as their parent.
                Document ditem = DocumentFactory.getInstance().getDocument(DocumentFactory.getInstance().getSearchRootFolder(), itemInfo);
                logger.debug("SEARCHFOLDER docitem:{}", ditem.getFullName());
                updateResult(ditem);
            }
        }
    }

    private void updateResult(Document ditem) {
        getModel().addDocument(ditem);
    }
}
