/*
 * Static helpers that keep a list of sync configurations on a user credential under one key, and
 * that ask a service proxy manager which services are present. The int checks return the manager's
 * hasService code for a name prefix. The echo check also needs a non-empty config list, read
 * through getSyncConfig.
 */
package com.belvivik.vaultproxy.ws.proxy.util;

import com.belvivik.coreproxy.ws.client.CoreUserCredential;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.SyncConfigInfo;

import java.util.List;
import java.util.Set;

public class KryptosUtil
{
    /**
     * Key shared by getSyncConfig and setSyncConfig, so a list set here is the one the getter
     * reads back.
     */
    public final static String SYNC_CONFIG= "sync_config";

    public static List<SyncConfigInfo> getSyncConfig(CoreUserCredential cred)
    {
        // A null credential yields null rather than an empty list, so callers must null-check the
        // result.
        if (cred == null) return null;
        List<SyncConfigInfo> syncs = cred.getList(SYNC_CONFIG);
        return syncs;
    }
    public static void setSyncConfig(CoreUserCredential cred, List<SyncConfigInfo> configs)
    {
        // With a null credential nothing is stored.
        if (cred == null) return;
        cred.set(SYNC_CONFIG, configs);
    }
    public static int hasKryptosService(CoreServiceProxyManager proxyManager)
    {
        if (proxyManager == null) throw new IllegalArgumentException("Proxy manager cannot be null.");
        return proxyManager.hasService("CG_");
    }
    public static int hasCloakService(CoreServiceProxyManager proxyManager)
    {
        if (proxyManager == null) throw new IllegalArgumentException("Proxy manager cannot be null.");
        return proxyManager.hasService("CLOAK");
    }
    public static int hasEchoService(CoreServiceProxyManager proxyManager)
    {
        if (proxyManager == null) throw new IllegalArgumentException("Proxy manager cannot be null.");
        int rc = proxyManager.hasService("CS_");
        // Any nonzero code from the service lookup is returned unchanged before the sync configs
        // are checked.
        if (rc != 0) return rc;

        List<SyncConfigInfo> syncs = getSyncConfig(proxyManager.getUserCredential());
        if (syncs != null && !syncs.isEmpty())
        {
            return 0;
        }
        // Reached when the lookup returned 0 but the stored config list is null or empty.
        return 21107;
    }
    public static boolean isKryptosCloud(CoreServiceProxyManager proxyManager)
    {
        if (proxyManager == null) throw new IllegalArgumentException("Proxy manager cannot be null.");
        Set<String> services = null;
        CoreUserCredential cred = proxyManager.getUserCredential();
        if (cred != null)
        {
            services = cred.getServices();
        }
        if (services == null || services.isEmpty())
        {
            return false;
        }
        boolean isKryptosCloud;
        // CG_STD takes precedence, so a set holding both names gives false; true comes only from
        // CG_KRYPTOS without CG_STD.
        if (services.contains("CG_STD"))
            isKryptosCloud = false;
        else if (services.contains("CG_KRYPTOS"))
            isKryptosCloud = true;
        else
            isKryptosCloud = false;
        return isKryptosCloud;
    }

}
