/*
 * Adds an owner and a folder path to the sync request. A path counts as valid only if it begins
 * and ends with "/".
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SyncFolderRequest extends SyncInboxRequest {
	private static final Logger logger = LogManager.getLogger(SyncFolderRequest.class);
	
	private String owner;
	private String path;
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (StringUtil.isNullOrEmpty(owner)) {
			logger.warn("Owner cannot be null/empty");
			return false;
		}
		// For example, "/a/b/" passes and "/a/b" fails; a single "/" passes, because it both
		// starts and ends with a slash.
		if (StringUtil.isNullOrEmpty(path) 
				|| !path.startsWith("/")
				|| !path.endsWith("/")) {
			logger.warn("Invalid folder path: {}", path);
			return false;
		}
		return true;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
