/*
 * Asks the service for its timestamp through the inherited getResult. The no-argument getTimestamp
 * sends no user and reduces the result to its ts value, returning 0 when no result comes back.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.parameter.common.TimestampServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.TimestampServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimestampClient extends ServiceClient {
    private static final Logger logger = LogManager.getLogger(TimestampClient.class);

    public TimestampClient() {
        super();
    }

    public TimestampClient(CoreServiceProxyManager proxyMgr) {
        super(proxyMgr);
    }

    public long getTimestamp() {
        TimestampServiceResult tsRes = getTimestamp(null);
        return tsRes == null ? 0 : tsRes.ts;
    }

    public TimestampServiceResult getTimestamp(String user) {
        TimestampServiceRequest tsReq = new TimestampServiceRequest();
        tsReq.setUser(user);
        TimestampServiceResult tsResult = getResult(tsReq, TimestampServiceResult.class);

        // A missing result is logged as an error and still returned as null, so callers must check
        // it.
        if (tsResult == null) {
            logger.error("Failed to get server time stamp.");
        }

        return tsResult;
    }

}
