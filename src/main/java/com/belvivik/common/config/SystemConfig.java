/*
 * Works out the deployment mode by reading the mode entry of the global section from Config, and
 * falls back to DEV whenever that value can't be read or turned into a Mode.
 */
package com.belvivik.common.config;

import com.belvivik.common.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SystemConfig {
	
	private final static Logger logger = LogManager.getLogger(SystemConfig.class);

	
	public enum Mode {
		DEV, BOX, PROD;
		@Override
		public String toString() {
			return super.name();
		}
	}
	
	/**
	 * Get system mode from the config file
	 */
	public static Mode getMode() {
		Mode mode = Mode.DEV;		
		try {
			Config config = Config.getInstance();
			String moduleMode = config.getString("global", "mode");
			mode = StringUtil.getEnum(Mode.class, moduleMode);
		} catch (Exception e) {
			logger.warn("Failed to get mode from config file", e);
		}
		// A caught exception leaves mode at its DEV start value, so this check only fires when
		// StringUtil.getEnum returned null; the config is read again on every call.
		if (mode == null) {
			logger.warn("Unable to determine system mode, default to DEV.");
			mode = Mode.DEV;
		}
		return mode;
	}	
	
}
