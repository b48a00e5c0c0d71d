/*
 * Result shapes for the rights service, one nested subclass per operation, each adding the fields
 * that operation returns on top of ServiceResult. AccessQuery receives flat collections of access
 * entries, folders, documents, document items, users and circles, and its merge() links them by
 * id: items are attached to their documents and given creator usernames, owners are set on
 * documents and folders, and each access entry is pointed at its resource and its target.
 * ReadInbox and ReadOutbox reuse that shape, so merge() must run after all collections are filled
 * and before the linked objects are read.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;
import com.belvivik.vaultproxy.ws.data.RightsRequestInfo;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//@formatter:off
public class RightsServiceResult extends ServiceResult {
      //@formatter:on

      private static final Logger logger = LogManager.getLogger(RightsServiceResult.class);

      /**
       * Common parent of the read results, so RequestQuery, AccessQuery, TargetQuery and the
       * inbox/outbox types share one type.
       */
      public static class Read extends RightsServiceResult {}

      /**
       * Unlike AccessQuery, total and list start as null until filled.
       */
      public static class RequestQuery extends Read {
            public Long total;
            public List<RightsRequestInfo> list;
      }

      public static class AccessQuery extends Read {
            /**
             * Every collection starts empty, but merge() still null-checks each one, so a result
             * whose fields were set to null does not break linking.
             */
            public List<ResourceAccessInfo> access = new LinkedList<>();
            public List<FolderInfo> folders = new LinkedList<>();
            public List<DocumentInfo> docs = new LinkedList<>();
            public List<DocumentItemInfo> items = new LinkedList<>();
            public Map<String, UserInfo> users = new HashMap<>();
            public Map<String, CircleInfo> circles = new HashMap<>();

            /**
             * Links the flat collections in place; calling it twice adds each item to its document
             * again.
             */
            public void merge() {
                  // Any status other than 0 leaves the result unlinked.
                  if (status != 0) {
                        return;
                  }
                  // The JSON string is built before the logger checks its level, so this
                  // serialization runs on every call.
                  logger.debug("Access query result: {}", JsonUtil.toJsonString(this, true));
                  // Both id maps are built once and shared by the item loop and the access loop
                  // below; each is null-checked before use.
                  var docById = ListUtil.toIdMap(docs);
                  var folderById = ListUtil.toIdMap(folders);
                  if (items != null) {
                        // An item with documentId "d1" is added to the document whose id is "d1";
                        // an item whose document is not in docs stays unattached but still gets
                        // its creator name.
                        items.forEach(item -> {
                              if (docById != null) {
                                    var doc = docById.get(item.getDocumentId());
                                    if (doc != null) {
                                          doc.addItem(item);
                                    }
                              }
                              if (users != null) {
                                    var user = users.get(item.getCreatorId());
                                    if (user != null) {
                                          // Only a found user sets the creator; otherwise the
                                          // item's creator is left as it was.
                                          item.setCreator(user.getUsername());
                                    }
                              }
                        });
                  }
                  if (docs != null && users != null) {
                        docs.forEach(doc -> {
                              // An owner id missing from users makes get return null, and that
                              // null is passed to setOwnerInfo.
                              doc.setOwnerInfo(users.get(doc.getOwnerId()));
                        });
                  }
                  if (folders != null && users != null) {
                        folders.forEach(folder -> {
                              folder.setOwnerInfo(users.get(folder.getOwnerId()));
                        });
                  }
                  if (access != null) {
                        access.forEach(item -> {
                              // Constant-first equals keeps a null resource type from throwing;
                              // types other than DOCUMENT and FOLDER link no resource.
                              if ("DOCUMENT".equals(item.getResourceType())) {
                                    if (docById != null) {
                                          item.setDocument(docById.get(item.getResourceId()));
                                    }
                              } else if("FOLDER".equals(item.getResourceType())) {
                                    if (folderById != null) {
                                          item.setFolder(folderById.get(item.getResourceId()));
                                    }
                              }
                              // The target is resolved independently of the resource, so an entry
                              // can get both a document or folder and a user or circle.
                              if ("USER".equals(item.getTargetType())) {
                                    if (users != null) {
                                          item.setUser(users.get(item.getTargetId()));
                                          // The logged user is null when the target id is not in
                                          // users.
                                          logger.trace("Set user {}=>{}", item.getTargetId(), JsonUtil.toJsonString(item.getUser()));
                                    }
                              } else if("CIRCLE".equals(item.getTargetType())) {
                                    if (circles != null) {
                                          item.setCircle(circles.get(item.getTargetId()));
                                          logger.trace("Set circle {}=>{}", item.getTargetId(), JsonUtil.toJsonString(item.getCircle()));
                                    }
                              }
                        });
                  }
            }
      }

      public static class TargetQuery extends Read {
            public Map<String, AccessRights> userAccess = new HashMap<>();
            public Map<String, AccessRights> circleAccess = new HashMap<>();
      }

      /**
       * Same fields and merge() as AccessQuery, kept as a separate type for the inbox operation;
       * ReadOutbox below does the same for the outbox.
       */
      public static class ReadInbox extends AccessQuery {}

      public static class ReadOutbox extends AccessQuery {}

      public static class Create extends RightsServiceResult {
          public RightsRequestInfo req;
      }


      public static class Update extends RightsServiceResult {
          public List<Integer> result;
      }
}
