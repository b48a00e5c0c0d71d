package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.util.LinkedList;
import java.util.List;

/**
 * Result parameter for dashboard report operations.
 */
public class GetDashboardReportResult extends ServiceProxyResult
{
	private List<?> records;

	public List<?> getRecords()
	{
		return records;
	}
	
	public <T> List<T> getRecords(Class<T> recordClass)
	{
		if (records != null && recordClass != null)
		{
			// convert each record to the requested class through its JSON form
			List<T> serialized = new LinkedList<>();
			for (Object record : records)
			{
				serialized.add(JsonUtil.forJsonString(JsonUtil.toJsonString(record), recordClass));
			}
			return serialized;
		}
		return null;
	}

	public void setRecords(List<?> records)
	{
		this.records = records;
	}

}
