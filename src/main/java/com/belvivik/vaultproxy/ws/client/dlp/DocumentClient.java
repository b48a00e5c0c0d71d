/*
 * Queries, creates, copies, moves, removes and re-describes vault documents through the remote
 * document service, and implements the Queriable count and list contract for DocumentCriteria.
 * list is the core read: one query returns documents plus side tables of items, folders and users,
 * and the method joins them by id, attaching each document's items, folder and owner and filling
 * creator and owner names. getDocumentInfo builds on list for an owner and path lookup. Every
 * public method checks its arguments first and, on failure, logs, sets status to 100002 and
 * returns null or false without a request.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentClient extends AuthenticatedServiceClient implements Queriable<DocumentInfo, DocumentCriteria> {
  private static final Logger logger = LogManager.getLogger(DocumentClient.class);

  @Override
  public Long getCount(DocumentCriteria criteria) {
    if (criteria == null) {
      logger.warn("Criteria cannot be null.");
      this.status = 100002;
      return null;
    }
    // Counts by sending the caller's criteria with offset and limit forced to 0, then putting the
    // saved values back, so the criteria object is unchanged after a normal return; the count is
    // the result's total, not a list length.
    Integer offset = criteria.getOffset(), limit = criteria.getLimit();
    criteria.setOffset(0);
    criteria.setLimit(0);
    DocumentServiceRequest.Query request = new DocumentServiceRequest.Query();
    request.setCriteria(criteria);
    DocumentServiceResult.Query result = getResult(request, DocumentServiceResult.Query.class);
    criteria.setOffset(offset);
    criteria.setLimit(limit);
    return result == null ? null : result.total;
  }

  @Override
  public List<DocumentInfo> list(DocumentCriteria criteria) {
    if (criteria == null) {
      logger.warn("Criteria cannot be null");
      this.status = 100002;
      return null;
    }
    DocumentServiceRequest.Query request = new DocumentServiceRequest.Query();
    request.setCriteria(criteria);

    DocumentServiceResult.Query result = getResult(request, DocumentServiceResult.Query.class);
    // A missing document list counts as a failed call; missing items, folders or users do not,
    // since each table is null-checked before use.
    if (result == null || result.list == null) return null;

    // Resolve creator user names
    if (result.items != null) for (DocumentItemInfo item: result.items) {
      UserInfo creator = result.users == null ? null : result.users.get(item.getCreatorId());
      if (creator != null) {
        item.setCreator(creator.getUsername());
        item.setCreatorName(creator.getUsername());
      }
    }

    for (DocumentInfo doc: result.list) {
      final String docId = doc.getId();
      // Build doc item list for this document.
      doc.setItems(ListUtil.findAll(result.items, new Predicate<DocumentItemInfo>(){
        @Override
        public boolean of(DocumentItemInfo t) {
          return (t != null && docId.equals(t.getDocumentId()));
        }
      }));

      /* 
       * Resolve document folder name and owner user name.
       */
      FolderInfo folder = result.folders == null ? null : result.folders.get(doc.getFolderId());
      // A folder id missing from the folder table only logs a warning; the document stays in the
      // returned list without folder info.
      if (folder == null) logger.warn("Unable to find dependent folder {}", doc.getFolderId());
      else {
        doc.setFolderInfo(folder);
        logger.debug("Has folder {} for doc {}, folderName set to {}", folder.getName(), docId, doc.getFolderName());
      }
      UserInfo owner = result.users == null ? null : result.users.get(doc.getOwnerId());
      if (owner == null) logger.warn("Unable to find dependent owner {}", doc.getOwnerId());
      else {
        doc.setOwnerInfo(owner);
        // An owner name already on the document is kept; the username fills it only when it is
        // empty.
        if (StringUtil.isNullOrEmpty(doc.getOwner())) doc.setOwner(owner.getUsername());
        logger.debug("Has owner {} for doc {}, owner set to {}", owner.getUsername(), docId, doc.getOwner());
      }
      // Last fallback: with no owner name after resolution, the raw owner id is put in the owner
      // field.
      if (StringUtil.isNullOrEmpty(doc.getOwner())) doc.setOwner(doc.getOwnerId());
    }
    return result.list;
  }

  /**
   * Looks up by owner and path through list, so the returned document has the same item, folder
   * and owner resolution; ListUtil.lastOf picks the last entry when the query matches more than
   * one.
   */
  public DocumentInfo getDocumentInfo(String owner, String path) {
    if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path)) {
      logger.warn("Owner/path cannot be null/empty.");
      this.status = 100002;
      return null;
    }
    DocumentCriteria criteria = new DocumentCriteria();
    criteria.setOwner(owner);
    criteria.setPath(path);
    List<DocumentInfo> result = list(criteria);
    return ListUtil.lastOf(result);
  }

  /**
   * Owner and path must both be non-empty; the document comes straight from the result's info,
   * without the item, folder and owner resolution that list performs.
   */
  public DocumentInfo create(String owner, String path) {
    if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path)) {
      logger.warn("Owner/path cannot be null/emtpy.");
      this.status = 100002;
      return null;
    }
    DocumentServiceRequest.Create request = new DocumentServiceRequest.Create();
    request.setOwner(owner);
    request.setPath(path);

    DocumentServiceResult.Create result = getResult(request, DocumentServiceResult.Create.class);
    return result == null ? null : result.info;
  }

  public DocumentInfo copy(String documentId, String owner, String path,
      String dstOwner, String dstPath, String dstFolderId, String dstFolderPath, Boolean overwrite) {
    // The source needs a documentId or a path, and the destination at least one of dstPath,
    // dstFolderId or dstFolderPath; owner, dstOwner and overwrite may be null and are sent as
    // given. For example a documentId with only dstFolderId set passes.
    if ((StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(path)) ||
        (StringUtil.isNullOrEmpty(dstPath) && StringUtil.isNullOrEmpty(dstFolderId) && StringUtil.isNullOrEmpty(dstFolderPath))) {
      logger.warn("Source/destination folders are not completely specified.");
      this.status = 100002;
      return null;
    }
    DocumentServiceRequest.Copy request = new DocumentServiceRequest.Copy();
    request.setDocumentId(documentId);
    request.setOwner(owner);
    request.setPath(path);
    request.setDstOwner(dstOwner);
    request.setDstPath(dstPath);
    request.setDstFolderId(dstFolderId);
    request.setDstFolderPath(dstFolderPath);
    request.setOverwrite(overwrite);

    DocumentServiceResult.CopyMove result = getResult(request, DocumentServiceResult.CopyMove.class);
    if (result == null) return null;
    // merge runs on the result before info is read; copy and move share the CopyMove result type
    // and this step.
    result.merge();
    return result.info;
  }

  /**
   * Takes the same arguments and checks as copy and differs only in sending a Move request.
   */
  public DocumentInfo move(String documentId, String owner, String path,
      String dstOwner, String dstPath, String dstFolderId, String dstFolderPath, Boolean overwrite) {
    if ((StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(path)) ||
        (StringUtil.isNullOrEmpty(dstPath) && StringUtil.isNullOrEmpty(dstFolderId) && StringUtil.isNullOrEmpty(dstFolderPath))) {
      logger.warn("Source/destination folders are not completely specified.");
      this.status = 100002;
      return null;
    }
    DocumentServiceRequest.Move request = new DocumentServiceRequest.Move();
    request.setDocumentId(documentId);
    request.setOwner(owner);
    request.setPath(path);
    request.setDstOwner(dstOwner);
    request.setDstPath(dstPath);
    request.setDstFolderId(dstFolderId);
    request.setDstFolderPath(dstFolderPath);
    request.setOverwrite(overwrite);

    DocumentServiceResult.CopyMove result = getResult(request, DocumentServiceResult.CopyMove.class);
    if (result == null) return null;
    result.merge();
    return result.info;
  }

  /**
   * Accepts either a documentId or a path; revisions is sent unchecked and may be null.
   */
  public boolean remove(String documentId, String owner, String path, List<Integer> revisions) {
    if (StringUtil.isNullOrEmpty(documentId) && StringUtil.isNullOrEmpty(path)) {
      logger.warn("Document is not completely specified.");
      this.status = 100002;
      return false;
    }
    DocumentServiceRequest.Remove request = new DocumentServiceRequest.Remove();
    request.setDocumentId(documentId);
    request.setOwner(owner);
    request.setPath(path);
    request.setRevisions(revisions);

    DocumentServiceResult.Remove result = getResult(request, DocumentServiceResult.Remove.class);
    return (result == null ? false : result.status == 0);
  }

  public boolean updateDescription(String documentId, String description) {
    // The document id must be non-empty, but an empty description passes, since only null is
    // refused.
    if (StringUtil.isNullOrEmpty(documentId) || description == null) {
      logger.warn("Document ID and description invalid.");
      this.status = 100002;
      return false;
    }
    DocumentServiceRequest.Update request = new DocumentServiceRequest.Update();
    request.setDocumentId(documentId);
    request.setDescription(description);

    DocumentServiceResult.Update result = getResult(request, DocumentServiceResult.Update.class);
    return result == null ? false : result.status == 0;
  }
}
