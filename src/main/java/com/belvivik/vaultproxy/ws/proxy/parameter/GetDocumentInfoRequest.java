/*
 * Request naming a document by owner and path. isValid needs the base check to pass and both
 * strings to be non-empty.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GetDocumentInfoRequest extends ServiceProxyRequest
{
	private static final Logger logger = LogManager.getLogger(GetDocumentInfoRequest.class);

	private String owner;
	private String path;

	@Override
	public boolean isValid()
	{
		if (!super.isValid())
		{
			return false;
		}
		// Both are required: owner "u" with path "" fails, as does path "/a" with no owner. A
		// single warning covers either case.
		if (StringUtil.isNullOrEmpty(owner) || StringUtil.isNullOrEmpty(path))
		{
			logger.warn("Owner/path cannot be null/empty.");
			return false;
		}
		return true;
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
}
