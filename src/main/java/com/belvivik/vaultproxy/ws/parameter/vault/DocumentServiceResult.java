/*
 * Defines the response objects for the document service, one nested class per operation, holding
 * public fields that the caller fills in; Update and Remove add no fields beyond ServiceResult.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.DocumentItemInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;

import java.util.List;
import java.util.Map;

/**
 * Result objects for the document service.
 * */
public class DocumentServiceResult extends ServiceResult {
    public static class Query extends DocumentServiceResult {
        /**
         * Starts as null, so a response without a count can be told apart from one whose count is
         * zero.
         */
        public Long total = null;
        public List<DocumentInfo> list;
        public List<DocumentItemInfo> items;
        public Map<String, UserInfo> users;
        public Map<String, FolderInfo> folders;
    }

    public static class Create extends DocumentServiceResult {
        public DocumentInfo info;
    }

    public static class CopyMove extends DocumentServiceResult {
        public DocumentInfo info;
        public DocumentItemInfo item;
        
        /**
         * Attaches item to info through info.addItem, doing nothing unless both are non-null, so
         * it is meant to be called after both fields are set.
         */
        public void merge() {
            if(info != null && item != null) {
                info.addItem(item);
            }
        }
    }

    public static class Update extends DocumentServiceResult {
    }

    public static class Remove extends DocumentServiceResult {
    }
}
