/*
 * Entity record that adds one status value to the inherited entity data; the status stays null
 * until it is set.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.enumeration.DeveloperStatus;

public class DeveloperInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected DeveloperStatus status = null;

	public DeveloperStatus getStatus() {
		return status;
	}

	public void setStatus(DeveloperStatus status) {
		this.status = status;
	}
}
