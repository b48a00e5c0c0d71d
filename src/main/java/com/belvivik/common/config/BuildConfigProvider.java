package com.belvivik.common.config;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Supplies build information.
 *
 * When no build type is available, BuildType.DEBUG is assumed.
 *
 * @see <code>com.belvivik.common.config.BuildConfig</code>
 */

public interface BuildConfigProvider {
	enum BuildType { DEBUG, BOX, RELEASE }

	/**
	 * BuildInfo defines the build attributes.
	 */
	class BuildInfo {
		public String version;
		public String build;
		@JsonProperty("build_type")
		public BuildType buildType;
		@JsonProperty("api_version")
		public String apiVersion;
	}
	
	BuildInfo getBuildInfo();

}
