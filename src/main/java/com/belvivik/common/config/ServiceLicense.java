/*
 * Carries four license counts, for server, client, user and usage, each starting at zero, with
 * plain getters and setters and a toString that renders the whole object through JsonUtil.
 */
package com.belvivik.common.config;

import com.belvivik.common.util.JsonUtil;

public class ServiceLicense {
	private int serverLicense = 0;
	private int clientLicense = 0;
	private int userLicense = 0;
	private int usageLicense = 0;

	public int getClientLicense() {
		return clientLicense;
	}

	public void setClientLicense(int clientLicense) {
		this.clientLicense = clientLicense;
	}

	public int getServerLicense() {
		return serverLicense;
	}

	public void setServerLicense(int serverLicense) {
		this.serverLicense = serverLicense;
	}

	public int getUserLicense() {
		return userLicense;
	}

	public void setUserLicense(int userLicense) {
		this.userLicense = userLicense;
	}

	public int getUsageLicense() {
		return usageLicense;
	}

	public void setUsageLicense(int usageLicense) {
		this.usageLicense = usageLicense;
	}

	@Override
	public String toString() {
		// Passes this object itself to JsonUtil, so the text reflects the counts held at the
		// moment of the call.
		return JsonUtil.toJsonString(this);
	}
	
}
