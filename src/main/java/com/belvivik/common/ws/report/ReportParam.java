/*
 * Describes one report request: the record class to produce, a map of named parameters and
 * optional offset and limit paging values. Static tables map each three-letter report code to its
 * record class and to the parameter names that code needs, so a caller can look up both from the
 * code. Parameter access goes through addParam, getParam and clear, which lock on the map, and
 * toString renders the whole object as JSON through JsonUtil.
 */
package com.belvivik.common.ws.report;

import com.belvivik.common.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * A class representing a report request.
 *
 */
public class ReportParam
{
    public static Map<String, Class<?>> RECORD_TYPES = new HashMap<String, Class<?>>();
    public static Map<String, String[]> REQUIRED_PARAMS = new HashMap<String, String[]>();

    static
    {
        RECORD_TYPES.put("itt", IncidentTimeTrendRecord.class);        
        RECORD_TYPES.put("ibc", IncidentByCirclesRecord.class);
        RECORD_TYPES.put("ibg", IncidentByGatewaysRecord.class);
        RECORD_TYPES.put("ibp", IncidentsByPoliciesRecord.class);
        RECORD_TYPES.put("ums", UsageMonthlyStorageRecord.class);
        RECORD_TYPES.put("uds", UsageDailyStorageRecord.class);
        RECORD_TYPES.put("umb", UsageMonthlyBandwidthRecord.class);
        RECORD_TYPES.put("udb", UsageDailyBandwidthRecord.class);
        RECORD_TYPES.put("tsu", UsageTopSharedDocByUserRecord.class);
        RECORD_TYPES.put("tsc", UsageTopSharedDocByCircleRecord.class);
        RECORD_TYPES.put("tvd", UsageTopViewedDocumentRecord.class);
        RECORD_TYPES.put("tdd", UsageTopDownloadedDocumentRecord.class);
        RECORD_TYPES.put("tul", UsageTopUserLoginRecord.class);
        RECORD_TYPES.put("usu", UsageStorageByUserRecord.class);
        RECORD_TYPES.put("usi", UsageStorageByUserId.class);
        RECORD_TYPES.put("usc", UsageCircleStorageRecord.class);

        // Every registered code first gets companyId, start and end; the three puts below must
        // come after this loop or it would overwrite them. For example ibp ends with four names,
        // usi with only userId and usc with only companyId.
        for(String key: RECORD_TYPES.keySet())
        {
            REQUIRED_PARAMS.put(key, new String[] {"companyId", "start", "end"});
        }

        REQUIRED_PARAMS.put("ibp", new String[] {"companyId", "gatewayId", "start", "end"});
        REQUIRED_PARAMS.put("usi", new String[] {"userId"});
        REQUIRED_PARAMS.put("usc", new String[] {"companyId"});
    }

    private Class<?> recordType;
    /**
     * Never null: it starts as an empty HashMap and setParams ignores null.
     */
    private Map<String, Object> params = new HashMap<String, Object>();
    private Integer offset;
    private Integer limit;

    public ReportParam(Class<?> recordType)
    {
        this.recordType = recordType;
    }

    public String toString()
    {
        return JsonUtil.toJsonString(this);
    }
    
    public Class<?> getRecordType()
    {
        return recordType;
    }
    public void setRecordType(Class<?> recordType)
    {
        this.recordType = recordType;
    }
    
    public void clear()
    {
        synchronized(params)
        {
            params.clear();
        }
    }
    
    public Map<String, Object> getParams()
    {
        return params;
    }
    public void setParams(Map<String, Object> params)
    {
        if(params != null)
        {
            this.params = params;
        }
    }
    public void addParam(String key, Object value)
    {
        // Null keys and null values are dropped silently, so the map holds neither.
        if(key == null || value == null)
        {
            return;
        }
        
        synchronized(params)
        {
            params.put(key, value);
        }
    }
    
    public Object getParam(String key)
    {
        // A null key returns null without touching the map, the same result as an absent key.
        if(key == null)
        {
            return null;
        }
        
        synchronized(params)
        {
            return params.get(key);
        }
    }
    public Integer getOffset()
    {
        return offset;
    }
    public void setOffset(Integer offset)
    {
        this.offset = offset;
    }
    public Integer getLimit()
    {
        return limit;
    }
    public void setLimit(Integer limit)
    {
        this.limit = limit;
    }
}
