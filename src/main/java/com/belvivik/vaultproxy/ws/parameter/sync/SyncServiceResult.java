/*
 * Result types for a sync service, arranged as a tree under SyncServiceResult. Four empty category
 * classes (Create, Read, Update, Delete) are each extended by the concrete result of one call, so
 * a caller can treat any result by its category. Only public fields carry data; there are no
 * methods.
 */
package com.belvivik.vaultproxy.ws.parameter.sync;

import com.belvivik.common.security.DHKeyInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultcommon.data.SyncBranchState;
import com.belvivik.vaultproxy.ws.data.SyncBranchConfigInfo;
import com.belvivik.vaultproxy.ws.data.SyncConfigInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SyncServiceResult extends ServiceResult {

    public static class Create extends SyncServiceResult {

    }

    public static class ServiceInitialization extends Create {

        /**
         * Starts as a fresh DHKeyInfo, so readers get a non-null object unless it is reassigned;
         * GetParams initializes its own dhInfo the same way.
         */
        public DHKeyInfo dhInfo = new DHKeyInfo();
        public String s3bucket;

    }

    public static class CreateBranch extends Create {

        public String branchId;

    }

    public static class Read extends SyncServiceResult {

    }

    public static class GetParams extends Read {

        public DHKeyInfo dhInfo = new DHKeyInfo();
        public String awsKeyId;
        public String s3bucket;
        public String cloudType;
    }

    public static class Query extends Read {

        /**
         * A boxed Long, so it stays null when no count is set instead of reading as zero.
         */
        public Long total;

        public List<SyncBranchConfigInfo> list;
        public Map<String, SyncConfigInfo> config;

    }

    public static class GetConfig extends Read {

        public String config;

    }

    public static class GetStatus extends Read {

        /**
         * Starts as an empty LinkedList, so a status result with no branches returns an empty list
         * rather than null.
         */
        public List<SyncBranchState> list = new LinkedList<SyncBranchState>();
    }

    public static class GetSharing extends Read {
        // Map<BranchId, KorlanId/DataCenterId>
        public Map<String, String> info;
    }

    public static class Update extends SyncServiceResult {

    }

    public static class UpdateParams extends Update {

    }

    public static class UpdateConfig extends Update {

    }

    public static class Delete extends SyncServiceResult {
    }

    public static class DeleteBranch extends Delete {
    }


}
