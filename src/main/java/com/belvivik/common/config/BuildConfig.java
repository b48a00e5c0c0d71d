package com.belvivik.common.config;

import com.belvivik.common.util.JsonLoader;

import jakarta.validation.constraints.NotNull;

/**
 * Default BuildConfig provider.
 *
 * Loads build parameters from build.json.
 */
public class BuildConfig implements BuildConfigProvider {
	
	private static BuildInfo info = null;
	
	public synchronized static BuildInfo getInfo() {
		if (info == null) {
			info = JsonLoader.load("build.json", BuildInfo.class);
		}
		return info;
	}

	@Override
	public @NotNull BuildInfo getBuildInfo() {
		BuildInfo bi = getInfo();
		if (bi == null) {
			bi = new BuildInfo();
		}
		return bi;
	}
	
}
