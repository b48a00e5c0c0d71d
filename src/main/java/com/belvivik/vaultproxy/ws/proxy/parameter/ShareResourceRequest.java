/*
 * The request describes the resource, the target, an AccessRights value and optional reason and
 * validity dates. isValid runs its checks in a fixed order. The first failing check logs its own
 * warning and returns false, so each call logs at most one message.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.security.AccessRights;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Request parameter to share a document or folder (the resource) with a user or circle (the
 * target). No rights stop the sharing.
 */
public class ShareResourceRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(ShareResourceRequest.class);

	private String resourceType;
	private String resourceId;
	private String owner;
	private String path;

	private String targetType;
	private String targetId;

	/**
	 * Validation checks only that the object is present. Its contents are not inspected here.
	 */
	private AccessRights rights;
	private String reason;
	/**
	 * Neither date is checked, and they are not compared with each other, so expiry before
	 * validFrom still passes validation.
	 */
	private Date validFrom;
	private Date expiry;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		else if (StringUtil.isNullOrEmpty(resourceType) || StringUtil.isNullOrEmpty(path))
		{
			logger.warn("Resource type/path cannot be null/empty.");
			return false;
		}
		else if (StringUtil.isNullOrEmpty(targetType) || StringUtil.isNullOrEmpty(targetId))
		{
			logger.warn("Target type/ID cannot be null/empty.");
			return false;
		}
		else if (rights == null)
		{
			logger.warn("Rights cannot be null.");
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

	public String getOwner()
	{
		return owner;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getTargetType()
	{
		return targetType;
	}

	public void setTargetType(String targetType)
	{
		this.targetType = targetType;
	}

	public String getTargetId()
	{
		return targetId;
	}

	public void setTargetId(String targetId)
	{
		this.targetId = targetId;
	}

	public AccessRights getRights()
	{
		return rights;
	}

	public void setRights(AccessRights rights)
	{
		this.rights = rights;
	}

	public String getReason()
	{
		return reason;
	}

	public void setReason(String reason)
	{
		this.reason = reason;
	}

	public Date getValidFrom()
	{
		return validFrom;
	}

	public void setValidFrom(Date validFrom)
	{
		this.validFrom = validFrom;
	}

	public Date getExpiry()
	{
		return expiry;
	}

	public void setExpiry(Date expiry)
	{
		this.expiry = expiry;
	}
}
