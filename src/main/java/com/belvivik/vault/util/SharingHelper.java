/*
 * Shares or unshares a set of documents with selected users and circles by dispatching one share
 * request per document and target. It then counts the responses to clear each document's busy
 * state and report the outcome. The call's rights, remarks and validity dates are stored in fields
 * before dispatch because the request builder and the completion handler read them later, and a
 * second call on the same instance replaces them. A per-document counter decides when a document
 * is done, and a separate counter of user requests starts an outbox refresh when it drops to zero.
 */
package com.belvivik.vault.util;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vault.ErrorDisplay;
import com.belvivik.vault.MainUI;
import com.belvivik.vault.SubFolder;
import com.belvivik.vault.common.ProxyTask;
import com.belvivik.vault.common.StatusMessageHelper;
import com.belvivik.vault.common.TaskManager;
import com.belvivik.vault.common.TaskUtil;
import com.belvivik.vault.document.Document;
import com.belvivik.vault.document.FolderType;
import com.belvivik.vault.i18n.TextHelper;
import com.belvivik.vaultcommon.enumeration.ResourceType;
import com.belvivik.vaultproxy.ws.proxy.parameter.GetOutboxItemsRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ShareResourceRequest;
import com.belvivik.vaultproxy.ws.proxy.parameter.ShareResourceResult;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SharingHelper {

    private static final Logger logger = LogManager.getLogger(SharingHelper.class);

    /**
     * Number of share responses per document, counting successes and failures; a document is
     * finished when its counter reaches targetCount.
     */
    private Map<Document, AtomicInteger> shareCount = new HashMap<>();
    private AccessRights rights;
    private String remarks;
    private Date validFrom;
    private Date expiry;
    /**
     * docCount and targetCount are passed into every share notification.
     */
    private int docCount = 0;
    private int targetCount = 0;

    /**
     * selectedUsers and selectedCircles must be non-null because their sizes are read. Missing
     * docs or rights, or having no targets, returns without dispatching anything.
     */
    public void shareDocument(List<Document> docs, AccessRights rights, String remarks, Date validFrom, Date expiry, List<UserInfo> selectedUsers, List<CircleInfo> selectedCircles) {
        if (docs == null || docs.isEmpty() || rights == null) {
            logger.warn("Docs/rights cannot be null/empty");
            return;
        }

        docCount = docs.size();
        this.rights = rights;
        this.remarks = remarks;
        this.validFrom = validFrom;
        this.expiry = expiry;
        logger.debug("no of selected users:{}", selectedUsers.size());
        logger.debug("no of selected circles:{}", selectedCircles.size());
        // For example, 2 users and 1 circle give 3, so each document stays busy until its third
        // response arrives.
        targetCount = selectedUsers.size() + selectedCircles.size();

        if (targetCount == 0) {
            logger.info("No sharing target selected.");
            return;
        }

        AtomicInteger tasksCompletedCount = new AtomicInteger(0);
        for (Document doc : docs) {
            logger.debug("Selected Doc for sharing, fullname:{}", doc.getFullName());

            // None rights mean an unshare, so the sharing message is set only for a real share;
            // the busy flag is set in both cases.
            if (!rights.isNone()) {
                doc.setBusyMessage(TextHelper.get("msgSharing"));
            }
            doc.setBusy(true);
            shareCount.put(doc, new AtomicInteger(0));

            // share to users
            for (UserInfo user : selectedUsers) {
                logger.debug("sharing {} to user {}", doc.getFullName(), user.getUsername());

                // A user without an ID is shared to by username. On success, the reply supplies
                // the ID, which is written back into the UserInfo and saved through
                // saveCachedUsers once the document completes.
                final boolean hasId = !StringUtil.isNullOrEmpty(user.getId());
                ShareResourceRequest sharingRequest = getSharingRequest(doc, hasId ? user.getId() : user.getUsername(), "USER");
                // Counts user share requests not yet answered across all documents; circle
                // requests are not counted.
                tasksCompletedCount.incrementAndGet();
                TaskManager.getInstance().dispatch(new ProxyTask(sharingRequest) {
                    @Override
                    public void onCompleted(ServiceProxyResult result) {
                        boolean success = result != null && result.getStatus() == 0;
                        if (success && !hasId) {
                            // update user ID as we are sharing by username, not ID
                            String id = ((ShareResourceResult) result).getRequestInfo().getTargetUserId();
                            if (StringUtil.isNullOrEmpty(id)) {
                                logger.warn("Failed to find user ID from request info.");
                            } else {
                                user.setId(id);
                            }
                        }
                        sharingCompleted(doc, user.getUsername(), result);
                        int pending = tasksCompletedCount.decrementAndGet();
                        // When the last pending user request is answered, the outbox is fetched
                        // again from the server, and if the Outbox is the folder being viewed, its
                        // file list is reloaded.
                        if (pending == 0) {
                            // last one, refresh outbox
                            logger.info("All sharing tasks completed.");
                            GetOutboxItemsRequest request = new GetOutboxItemsRequest();
                            request.setRefresh(true);
                            TaskManager.getInstance().dispatch(new ProxyTask(request) {
                                @Override
                                public void onCompleted(ServiceProxyResult result) {
                                    SubFolder currentSubFolder = MainUI.getInstance().getCurrentSubFolder();
                                    if (currentSubFolder != null && currentSubFolder.getType() == FolderType.Outbox) {
                                        currentSubFolder.loadFiles(true);
                                    }
                                }
                            });
                        }
                    }
                });
            }

            // share to circles
            for (CircleInfo circle : selectedCircles) {
                logger.debug("sharing {} to circle {}", doc.getFullName(), circle.getName());
                ShareResourceRequest sharingRequest = getSharingRequest(doc, circle.getId(), "CIRCLE");
                TaskManager.getInstance().dispatch(new ProxyTask(sharingRequest) {
                    @Override
                    public void onCompleted(ServiceProxyResult result) {
                        sharingCompleted(doc, circle.getName(), result);
                    }
                });
            }
        }
    }

    /**
     * Builds the request from the document's owner, remote path and ID, plus the fields stored by
     * shareDocument. The resource type is FOLDER or DOCUMENT, depending on the document.
     */
    private ShareResourceRequest getSharingRequest(Document doc, String target_id, String target_type) {
        logger.debug("Sharing {} to {}, id={}, rights={}", doc.getFullName(), target_type, target_id, rights);
        ShareResourceRequest sharingRequest = new ShareResourceRequest();
        if (doc.isFolder()) {
            sharingRequest.setResourceType(ResourceType.FOLDER.toString());
        } else {
            sharingRequest.setResourceType(ResourceType.DOCUMENT.toString());
        }
        sharingRequest.setOwner(doc.getOwner());
        sharingRequest.setPath(doc.getRemotePath());
        sharingRequest.setResourceId(doc.getDocumentId());
        sharingRequest.setTargetId(target_id);
        sharingRequest.setTargetType(target_type);
        sharingRequest.setRights(rights);
        sharingRequest.setReason(remarks);
        sharingRequest.setValidFrom(validFrom);
        sharingRequest.setExpiry(expiry);
        return sharingRequest;
    }

    private void sharingCompleted(Document document, String target, ServiceProxyResult result) {
        // Failures count too, so a document leaves the busy state even when some of its shares
        // fail, and its busy message returns to the loading text.
        int sharedCount = shareCount.get(document).incrementAndGet();
        if (sharedCount >= targetCount) {
            document.setBusy(false);
            document.setBusyMessage(TextHelper.get("msgLoading"));
            MainUI.getInstance().getUsersModel().saveCachedUsers();
        }

        // Each response is reported on its own: an error for each failed share, otherwise a share
        // or stop-share notification depending on whether the rights are none.
        int status = TaskUtil.getStatus(result);

        if (status != 0) {
            ErrorDisplay.showError(StatusMessageHelper.getMessage(status, "documentShareError", new Object[]{document.getFileName()}));
        }
        else {
            if (rights.isNone()) {
                ErrorDisplay.showNotification("documentStopShareResult", docCount, targetCount, document.getFileName(), target);
            } else {
                ErrorDisplay.showNotification("documentShareResult", docCount, targetCount, document.getFileName(), target);
            }
        }
    }
}
