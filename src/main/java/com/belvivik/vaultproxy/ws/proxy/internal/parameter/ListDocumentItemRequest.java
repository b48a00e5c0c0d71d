/*
 * Names what to list in one of three ways: a document ID, a folder ID, or a folder owner together
 * with a folder path. isValid() accepts the first of these it finds, in that order, and fails only
 * when none is given. The recursive flag defaults to false and is never checked.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ListDocumentItemRequest extends ServiceProxyRequest {
	private static final Logger logger = LogManager.getLogger(ListDocumentItemRequest.class);

	private String folderId;
	private String folderOwner;
	private String folderPath;
	private String documentId;
	private boolean recursive = false;
	
	public boolean isValid() {
		if (!super.isValid()) {
			return false;
		}
		
		// A document ID alone is enough, whatever else is set.
		if (!StringUtil.isNullOrEmpty(documentId)) {
			return true;
		}
		if (!StringUtil.isNullOrEmpty(folderId)) {
			return true;
		}
		// Owner and path count only together; for example, an owner with an empty path and no IDs
		// falls through to false.
		if (!StringUtil.isNullOrEmpty(folderOwner) && !StringUtil.isNullOrEmpty(folderPath)) {
			return true;
		}
		logger.warn("Folder/document not specified.");
		return false;
	}
	
	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public String getFolderOwner() {
		return folderOwner;
	}
	public void setFolderOwner(String folderOwner) {
		this.folderOwner = folderOwner;
	}

	public String getFolderPath() {
		return folderPath;
	}
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getDocumentId() {
		return documentId;
	}
	public void setDocumentId(String documentId) {
		this.documentId = documentId;
	}

	public boolean isRecursive() {
		return recursive;
	}

	public void setRecursive(boolean recursive) {
		this.recursive = recursive;
	}

}
