package com.belvivik.cmpproxy.ws.client.cmp;

import com.belvivik.cmpcommon.config.CmpSystemConfig;
import com.belvivik.cmpcommon.ws.criteria.CmpSystemCriteria;
import com.belvivik.cmpproxy.ws.data.CmpConfigInfo;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceRequest;
import com.belvivik.cmpproxy.ws.parameter.cmp.CmpServiceResult;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Client class for system configuration.
 */
public class CmpSystemConfigClient extends AuthenticatedServiceClient implements Queriable<CmpConfigInfo, CmpSystemCriteria> {

    private static final Logger logger = LogManager.getLogger(CmpSystemConfigClient.class);

    public CmpSystemConfigClient() {
        super();
    }

    public CmpSystemConfigClient(CoreServiceProxyManager manager) {
        super(manager);
    }

    /**
     * Gets total number of configurations matching specified criteria without
     * offset/limit.
     *
     * @param criteria query criteria (offset/limit ignored).
     *
     * @return total number of system configurations, {@code null} if error.
     */
    @Override
    public Long getCount(CmpSystemCriteria criteria) {
        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }
        Integer ofs = criteria.getOffset();
        Integer limit = criteria.getLimit();
        criteria.setOffset(0);
        criteria.setLimit(0);
        CmpServiceRequest.QuerySysConfig req = new CmpServiceRequest.QuerySysConfig();
        req.setCriteria(criteria);
        CmpServiceResult.QuerySysConfig ret = getResult(req, CmpServiceResult.QuerySysConfig.class);
        criteria.setOffset(ofs);
        criteria.setLimit(limit);
        return ret == null ? null : ret.total;
    }

    /**
     * Gets a list of system configurations.
     *
     * @param criteria query criteria including offset/limit.
     *
     * @return list of CMP config info, {@code null} if error.
     */
    @Override
    public List<CmpConfigInfo> list(CmpSystemCriteria criteria) {
        if (criteria == null) {
            logger.warn("Criteria cannot be null.");
            this.status = 100002;
            return null;
        }
        CmpServiceRequest.QuerySysConfig req = new CmpServiceRequest.QuerySysConfig();
        req.setCriteria(criteria);
        CmpServiceResult.QuerySysConfig ret = getResult(req, CmpServiceResult.QuerySysConfig.class);
        return ret == null ? null : ret.info;
    }

    /**
     * Creates a new system configuration.
     *
     * @param config configuration to be created.
     *
     * @return true if success, false if failure.
     */
    public boolean create(CmpSystemConfig config) {
        if (config == null) {
            logger.warn("System configuration cannot be null.");
            this.status = 100002;
            return false;
        }
        CmpServiceRequest.CreateSysConfig req = new CmpServiceRequest.CreateSysConfig();
        req.setSysConfig(config);
        CmpServiceResult.CreateSysConfig ret = getResult(req, CmpServiceResult.CreateSysConfig.class);
        return ret == null ? false : (ret.status == 0);
    }

    /**
     * Updates existing system configuration.
     *
     * @param systemId system ID to update.
     * @param config   config to be modified.
     *
     * @return true if success, false if failure.
     */
    public boolean update(String systemId, CmpSystemConfig config) {
        if (StringUtil.isNullOrEmpty(systemId) || config == null) {
            logger.warn("System ID and config cannot be null/empty.");
            this.status = 100002;
            return false;
        }
        CmpServiceRequest.UpdateSysConfig req = new CmpServiceRequest.UpdateSysConfig();
        req.setSystemId(systemId);
        req.setSysConfig(config);
        CmpServiceResult.UpdateSysConfig ret = getResult(req, CmpServiceResult.UpdateSysConfig.class);
        return ret == null ? false : (ret.status == 0);
    }

    /**
     * Removes specified system configuration from the server.
     *
     * @param systemId system ID to remove.
     *
     * @return true if success, false if failure.
     */
    public boolean remove(String systemId) {
        if (StringUtil.isNullOrEmpty(systemId)) {
            logger.warn("System ID cannot be null/empty.");
            this.status = 100002;
            return false;
        }
        CmpServiceRequest.RemoveSysConfig req = new CmpServiceRequest.RemoveSysConfig();
        req.setSystemId(systemId);
        CmpServiceResult.RemoveSysConfig ret = getResult(req, CmpServiceResult.RemoveSysConfig.class);
        return ret == null ? false : (ret.status == 0);
    }

}
