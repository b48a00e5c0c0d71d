/*
 * Holds the two lists, subfolders and documents, that listing a folder yields. Each is set
 * separately and starts null, so a caller must check for null before iterating either one.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.DocumentInfo;
import com.belvivik.vaultproxy.ws.data.FolderInfo;

import java.util.List;

/**
 * Response parameter for listing a folder: its subfolders and documents.
 */
public class ListFolderResult extends ServiceProxyResult
{
	private List<FolderInfo> folders;
	private List<DocumentInfo> documents;

	public List<FolderInfo> getFolders()
	{
		return folders;
	}

	public void setFolders(List<FolderInfo> folders)
	{
		this.folders = folders;
	}

	public List<DocumentInfo> getDocuments()
	{
		return documents;
	}

	public void setDocuments(List<DocumentInfo> documents)
	{
		this.documents = documents;
	}
}
