package com.belvivik.vaultcommon.data;

import com.belvivik.vaultcommon.enumeration.SyncBranchStatus;

/** Status of one sync branch, an element of the /sync/status result. */
public class SyncBranchState
{
	protected String branchId;
	protected SyncBranchStatus status;

	public String getBranchId() { return branchId; }

	public SyncBranchStatus getStatus() { return status; }
}
