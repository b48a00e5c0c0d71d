/*
 * Adds an optional validity window to an entity, with validFrom and expiry either of which may be
 * null, and a check of the current time against it.
 */
package com.belvivik.coreproxy.ws.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

public class ExpirableInfo extends EntityInfo {
	private static final long serialVersionUID = 1L;
	protected Date validFrom = null;
	protected Date expiry = null;

	public Date getValidFrom() {
		return validFrom;
	}
	public void setValidFrom(Date validFrom) {
		this.validFrom = validFrom;
	}
	public Date getExpiry() {
		return expiry;
	}
	public void setExpiry(Date expiry) {
		this.expiry = expiry;
	}

	/**
	 * Uses strict before and after, so both bounds count as inside the window, and a null bound
	 * leaves that side open. For example, a validFrom one hour ahead gives false, and with both
	 * bounds null the result is always true.
	 */
	@JsonIgnore
	public boolean isValid() {
		Date now = new Date();

		if (validFrom != null && now.before(validFrom)) {
			return false;
		}
		if (expiry != null && now.after(expiry)) {
			return false;
		}

		return true;
	}
}
