/*
 * Pairs a company id with its GatekeeperConfig. The config can be set either as an object or by
 * parsing a JSON string.
 */
package com.belvivik.coreproxy.ws.data;

import com.belvivik.common.config.GatekeeperConfig;
import com.belvivik.common.util.JsonUtil;
import com.fasterxml.jackson.annotation.JsonIgnore;

public class GatekeeperConfigInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String companyId;
	protected GatekeeperConfig config = null;
	
	/**
	 * Both the company id and the config object are listed as required.
	 */
	public GatekeeperConfigInfo() {
		requiredFields = new String[] {"companyId", "config"};
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public GatekeeperConfig getConfig() {
		return config;
	}
	public void setConfig(GatekeeperConfig config) {
		this.config = config;
	}
	
	/**
	 * Hidden from Jackson so that JSON binds through the object setter. This overload parses the
	 * string with JsonUtil.forJsonString, so config is never left null after it runs.
	 */
	@JsonIgnore
	public void setConfig(String json) {
		config = JsonUtil.forJsonString(json, GatekeeperConfig.class);
		// Fall back to an empty config when the JSON yields nothing
		if (config == null) {
			config = new GatekeeperConfig();
		}
	}
}
