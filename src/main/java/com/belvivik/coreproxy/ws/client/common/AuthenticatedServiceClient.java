/*
 * Adds session handling to ServiceClient requests. Credentials are prepared only after the manager
 * grants this client a session, and every call through method releases the session in a finally
 * block. When the reply reports status 1004, the call is retried once on a session the manager is
 * forced to renew.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

public class AuthenticatedServiceClient extends ServiceClient {

    protected AuthProvider authClient = null;

    public AuthenticatedServiceClient() {
    }

    public AuthenticatedServiceClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    @Override
    public void setManager(CoreServiceProxyManager manager) {
        super.setManager(manager);
        // Setting the manager also adopts its auth provider, replacing any provider set earlier
        // through setAuthClient.
        authClient = manager.getAuthProvider();
    }

    public AuthProvider getAuthClient() {
        return authClient;
    }

    public void setAuthClient(AuthProvider authClient) {
        this.authClient = authClient;
    }

    @Override
    protected boolean prepareCredentials(ServiceRequest req) {
        if (manager == null) {
            this.status = 100002;
            return false;
        }

        if (!manager.getSession(this)) {
            // When getSession fails without setting a status, 100003 is recorded so the failure is
            // never reported as status zero.
            if (status == 0) {
                status = 100003;
            }
            return false;
        }

        return super.prepareCredentials(req);
    }

    @Override
    public byte[] method(RequestType.HttpMethod method, ServiceRequest req) {

        byte[] dest = null;

        try {
            dest = super.method(method, req);
            // The raw reply is parsed as a plain ServiceResult only to read its status, whatever
            // the concrete request type.
            ServiceResult r = JsonUtil.forJsonString(dest, ServiceResult.class);

            // Session was rejected: force a new session and retry once
            if (r != null && r.status == 1004) {

                manager.releaseSession(this);

                if (manager.getSession(this, true)) {
                    dest = super.method(method, req);
                }
            }
        } catch (Exception ex) {
            // If a call throws, the last reply received is returned, or null when the first call
            // threw; the session is still released by the finally block.
            return dest;
        } finally {
            manager.releaseSession(this);
        }

        return dest;

    }

}
