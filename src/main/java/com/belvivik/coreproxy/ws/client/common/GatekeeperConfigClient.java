/*
 * Reads and writes the gatekeeper configuration of a company. When no company id is given, the one
 * from the current user credential is used, so the no-argument overloads act on the caller's own
 * company. A missing reply is logged as an error and sets status to 100004. A reply with a
 * non-zero status just yields null or false.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.config.GatekeeperConfig;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.parameter.common.GatekeeperServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.GatekeeperServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GatekeeperConfigClient extends AuthenticatedServiceClient {
    private static final Logger logger = LogManager.getLogger(GatekeeperConfigClient.class);

    public GatekeeperConfigClient() {}

    public GatekeeperConfigClient(CoreServiceProxyManager proxyManager) {
        super(proxyManager);
    }

    public GatekeeperConfig getConfig() {
        return getConfig(null);
    }

    public GatekeeperConfig getConfig(String companyId) {
        // getUserCredential is called only when the id is null or empty; for example, getConfig()
        // passes null and the credential's company id is sent instead.
        if(StringUtil.isNullOrEmpty(companyId)) companyId = getUserCredential().getCompanyId();
        GatekeeperServiceRequest.Read request = new GatekeeperServiceRequest.Read();
        request.setCompanyId(companyId);
        GatekeeperServiceResult.Read result = getResult(request, GatekeeperServiceResult.Read.class);
        if(result == null) {
            logger.error("Failed to connect to gatekeeper configuration service.");
            status = 100004;
            return null;
        }
        if(result.status == 0) {
            return result.config;
        } else return null;
    }

    public boolean updateConfig(GatekeeperConfig config) {
        return updateConfig(null, config);
    }

    public boolean updateConfig(String companyId, GatekeeperConfig config) {
        // The config is checked before the company fallback, so a null config fails with 100002
        // without touching the credential.
        if(config == null) {
            status = 100002;
            return false;
        }
        if(StringUtil.isNullOrEmpty(companyId)) companyId = getUserCredential().getCompanyId();
        GatekeeperServiceRequest.Update request = new GatekeeperServiceRequest.Update();
        request.setCompanyId(companyId);
        request.setConfig(config);
        GatekeeperServiceResult.Update result = getResult(request, GatekeeperServiceResult.Update.class);
        if(result == null) {
            logger.error("Failed to connect to gatekeeper configuration service.");
            status = 100004;
            return false;
        }
        return result.status == 0;
    }
}
