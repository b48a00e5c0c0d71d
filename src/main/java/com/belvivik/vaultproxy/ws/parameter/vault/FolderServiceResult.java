/*
 * Defines the response objects for the folder service, one nested class per operation; Query can
 * copy user details onto each listed folder through merge.
 */
package com.belvivik.vaultproxy.ws.parameter.vault;

import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.FolderInfo;

import java.util.List;
import java.util.Map;

/**
 * Result objects for the folder service.
 * */
public class FolderServiceResult extends ServiceResult {
    public static class Query extends FolderServiceResult {
        public Long total = null;
        public List<FolderInfo> list;
        public Map<String, UserInfo> users;
        
        /**
         * Looks up each folder's owner id in users and stores the result as that folder's owner
         * info, so an owner missing from the map gives null; nothing happens when list or users is
         * null.
         */
        public void merge() {
            if(list == null || users == null)
                return;
            for(FolderInfo f : list) {
                f.setOwnerInfo(users.get(f.getOwnerId()));
            }
        }
    }

    public static class Create extends FolderServiceResult {
        public FolderInfo info;
    }

    public static class CopyMove extends FolderServiceResult {
        public FolderInfo info;
    }

    public static class Remove extends FolderServiceResult {
    }
}
