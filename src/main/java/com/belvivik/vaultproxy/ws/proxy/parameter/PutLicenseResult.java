/*
 * Result of a license upload holding an integer status per string key; the map starts empty and
 * has no setter, so callers fill it through getStatuses.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.util.HashMap;
import java.util.Map;

public class PutLicenseResult extends ServiceProxyResult
{
	private Map<String, Integer> statuses = new HashMap<>();

	public PutLicenseResult()
	{
		
	}

	public Map<String, Integer> getStatuses()
	{
		return statuses;
	}
}
