/*
 * Holds a sync branch's IDs, owning user ID, quota, status and sync config ID, all read through
 * getters. A SyncConfigInfo object can be attached later through its setter. Only syncConfigId is
 * part of the JSON form.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

/** Configuration of a sync branch; its storage config is joined in by id. */
public class SyncBranchConfigInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String branchId;
    private String branchName;
    private String userId;
    /**
     * A boxed Long, so a branch with no quota given reads null rather than 0.
     */
    private Long quota;
    private String status;
    private String syncConfigId;
    private SyncConfigInfo syncConfigInfo;

    public String getBranchId()
    {
        return branchId;
    }
    public String getBranchName()
    {
        return branchName;
    }
    public String getUserId()
    {
        return userId;
    }
    public Long getQuota()
    {
        return quota;
    }
    public String getStatus()
    {
        return status;
    }
    public String getSyncConfigId()
    {
        return syncConfigId;
    }
    @JsonIgnore
    public SyncConfigInfo getSyncConfigInfo()
    {
        return syncConfigInfo;
    }
    @JsonIgnore
    public void setSyncConfigInfo(SyncConfigInfo syncConfigInfo)
    {
        this.syncConfigInfo = syncConfigInfo;
    }
}
