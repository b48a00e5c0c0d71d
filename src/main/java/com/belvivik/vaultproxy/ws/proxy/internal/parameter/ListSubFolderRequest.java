/*
 * Request to list the subfolders of a folder. isValid first runs the base request check and then
 * requires a non-empty folder ID. Owner and folder path travel with the request but are not
 * checked.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListSubFolderRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(ListSubFolderRequest.class);

	private String folderId;
	private String owner;
	private String folderPath;

	/**
	 * Fails as soon as the base check fails, without logging here. Unlike ListFolderRequest, owner
	 * plus path cannot stand in for a missing folder ID: folderId "" with owner "u" is still
	 * rejected.
	 */
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		if (StringUtil.isNullOrEmpty(folderId)) {
			logger.warn("Folder ID cannot be null/empty.");
			return false;
		}
		return true;
	}

	public String getFolderId() {
		return folderId;
	}
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getFolderPath() {
		return folderPath;
	}
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
}
