/*
 * Request holders for the gatekeeper settings of one company. The company id comes from the path
 * and is declared once in the base class, so both read and update inherit it. Read adds nothing.
 * Update carries the settings both as a GatekeeperConfig object and as JSON text.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.config.GatekeeperConfig;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("GatekeeperService")
@ServicePath("/gatekeeper/{companyId}")
@Authentication(required = true, params = "companyId")
@Version(0.1)
public class GatekeeperServiceRequest extends ServiceRequest
{
	private static Logger logger = LogManager.getLogger(GatekeeperServiceRequest.class);

	protected String companyId;

	@ServiceParam(type = ServiceParam.Type.PATH, validationError = 2009)
	public String getCompanyId()
	{
		return companyId;
	}

	public void setCompanyId(String companyId)
	{
		this.companyId = companyId;
	}

	@RequestType(RequestType.ServiceRequestType.READ)
	public static class Read extends GatekeeperServiceRequest
	{
	}

	@RequestType(RequestType.ServiceRequestType.UPDATE)
	@Authentication(params = "config")
	public static class Update extends GatekeeperServiceRequest
	{
		protected GatekeeperConfig config = null;
		protected String configString = null;

		/**
		 * The config parameter is exposed as JSON text through this getter.
		 */
		@ServiceParam(name = "config", required = ServiceParam.Required.ALWAYS)
		public String getConfigString()
		{
			return configString;
		}

		public GatekeeperConfig getConfig()
		{
			return config;
		}

		public void setConfig(GatekeeperConfig config)
		{
			this.config = config;
			this.configString = JsonUtil.toJsonString(config);
		}

		/**
		 * Any exception from parsing is logged and leaves config null. The text is kept only when
		 * a config object came out, so a failed parse leaves both fields null. Null or empty input
		 * is not screened out first and goes straight to the parser.
		 */
		public void setConfig(String value)
		{
			try
			{
				this.config = JsonUtil.forJsonString(value, GatekeeperConfig.class);
			}
			catch (Exception e)
			{
				logger.warn("Failed to get gatekeeper config from string {}", value, e);
				this.config = null;
			}
			this.configString = this.config == null ? null : value;
		}
	}
}
