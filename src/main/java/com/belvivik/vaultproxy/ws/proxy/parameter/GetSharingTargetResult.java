/*
 * Result carrying two access maps, one for users and one for circles, each mapping a string key to
 * AccessRights.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.security.AccessRights;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

import java.util.HashMap;
import java.util.Map;

public class GetSharingTargetResult extends ServiceProxyResult
{
	/**
	 * Both maps start empty, and both setters ignore null, so getUserAccess and getCircleAccess do
	 * not return null through these methods.
	 */
	private Map<String, AccessRights> userAccess = new HashMap<>();
	private Map<String, AccessRights> circleAccess = new HashMap<>();
	
	public Map<String, AccessRights> getUserAccess()
	{
		return userAccess;
	}
	
	public void setUserAccess(Map<String, AccessRights> userAccess)
	{
		// Passing null keeps the current map; the getters hand out the stored map itself, so
		// callers may fill it in place.
		if (userAccess != null)
		{
			this.userAccess = userAccess;
		}
	}

	public Map<String, AccessRights> getCircleAccess()
	{
		return circleAccess;
	}
	
	public void setCircleAccess(Map<String, AccessRights> circleAccess)
	{
		if (circleAccess != null)
		{
			this.circleAccess = circleAccess;
		}
	}
}
