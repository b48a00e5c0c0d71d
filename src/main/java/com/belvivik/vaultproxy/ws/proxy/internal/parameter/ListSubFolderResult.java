/*
 * Result holding the FolderInfo list of subfolders. The list is null until setFolders is called,
 * which is distinct from an empty list.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;
import com.belvivik.vaultproxy.ws.data.FolderInfo;

import java.util.List;

public class ListSubFolderResult extends ServiceProxyResult {
	private List<FolderInfo> folders;

	public List<FolderInfo> getFolders() {
		return folders;
	}
	public void setFolders(List<FolderInfo> folders) {
		this.folders = folders;
	}
}
