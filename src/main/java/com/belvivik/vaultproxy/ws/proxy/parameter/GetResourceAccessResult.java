/*
 * Result carrying the resource access entries found by a lookup; the list starts empty and
 * setAccess ignores null, so callers can iterate getAccess without a null check.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.ResourceAccessInfo;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetResourceAccessResult extends ServiceProxyResult
{
    @SuppressWarnings("unused")
    private final static Logger logger = LogManager.getLogger(GetResourceAccessResult.class);

    private List<ResourceAccessInfo> access = new LinkedList<>();

    /**
     * Returns the stored list itself rather than a copy, so entries a caller adds go straight into
     * this result.
     */
    public List<ResourceAccessInfo> getAccess()
    {
        return access;
    }

    public void setAccess(List<ResourceAccessInfo> access)
    {
        // Null leaves the existing list in place; any non-null list, even an empty one, replaces
        // it.
        if (access != null)
        {
            this.access = access;
        }
    }
}
