/*
 * Identifies the resource by a type string and an ID. isValid fails on a failing base check, or
 * when either string is null or empty. The type string is not matched against any enum here.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to list the users and circles a document or folder is shared with.
 */
public class GetSharingTargetRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(GetSharingTargetRequest.class);

	private String resourceType;
	private String resourceId;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// Either value missing fails the request with one shared warning, so the log does not say
		// which one was absent.
		if (StringUtil.isNullOrEmpty(resourceType) || StringUtil.isNullOrEmpty(resourceId))
		{
			logger.warn("Resource type/ID cannot be null/empty.");
			return false;
		}
		return true;
	}

	public String getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(String resourceType)
	{
		this.resourceType = resourceType;
	}

	public String getResourceId()
	{
		return resourceId;
	}

	public void setResourceId(String resourceId)
	{
		this.resourceId = resourceId;
	}
}
