/*
 * Read-only holder of a status string, an int of new rights and a target user ID. hasStatus tests
 * the status against a RightsRequestStatus constant through StringUtil.equal.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.vaultcommon.enumeration.RightsRequestStatus;

/** A request for access rights to a resource, as the rights service returns it. */
public class RightsRequestInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String status;
    /**
     * A primitive int, so an absent value reads as 0 rather than null.
     */
    private int newRights;
    private String targetUserId;

    public String getStatus()
    {
        return status;
    }
    public boolean hasStatus(RightsRequestStatus status)
    {
        return StringUtil.equal(this.status, status);
    }
    public int getNewRights()
    {
        return newRights;
    }
    public String getTargetUserId()
    {
        return targetUserId;
    }
}
