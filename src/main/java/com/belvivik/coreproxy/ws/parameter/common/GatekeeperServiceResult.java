/*
 * Result holders for the gatekeeper service: read returns the current config, and update has no
 * fields of its own.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.config.GatekeeperConfig;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

public class GatekeeperServiceResult extends ServiceResult
{
	public static class Read extends GatekeeperServiceResult
	{
		public GatekeeperConfig config;
	}

	public static class Update extends GatekeeperServiceResult
	{
	}
}
