/*
 * Holds the parts of a service endpoint (protocol, host, port, app path) and builds request URLs
 * from them. Every instance starts from build-type defaults, local HTTP on 8080 for debug builds
 * and HTTPS on 443 otherwise, which constructor arguments override only when non-empty or
 * positive. fromString parses a string with API_PATTERN into these parts, and getServiceUrl joins
 * them with a request's service path, normalizing protocol and app on the instance as it goes.
 */
package com.belvivik.coreproxy.ws.client;

import com.belvivik.common.config.BuildConfigProvider.BuildType;
import com.belvivik.common.config.Config;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceApi {
	private static final Logger logger = LogManager.getLogger(ServiceApi.class);

	public static final String API_REGEX = "^(?:(https?)\\://)?([^\\:\\/]+)(?:\\:(\\d+))?/?([^/]*)$";

	public static final Pattern API_PATTERN = Pattern.compile(API_REGEX, Pattern.CASE_INSENSITIVE);

	public String protocol;
	public String host;
	public String app;
	public int port;

	public ServiceApi() {
		port = 0;
		setDefaultValues();
	}

	public ServiceApi(String protocol, String host, int port, String app) {
		// set default values
		setDefaultValues();

		// override default values with assigned values
		if (!StringUtil.isNullOrEmpty(protocol))
			this.protocol = protocol;

		if (!StringUtil.isNullOrEmpty(host))
			this.host = host;

		// Zero or a negative port keeps the default, so 0 means "not given".
		if (port > 0)
			this.port = port;

		if (!StringUtil.isNullOrEmpty(app))
			this.app = app;
	}

	public static boolean isValidApi(String api) {
		if (StringUtil.isNullOrEmpty(api))
			return false;

		Matcher match = API_PATTERN.matcher(api);
		return match.matches();
	}

	public void setDefaultValues() {
		if (Config.getInstance().getBuildType() == BuildType.DEBUG) {
			this.protocol = "http";
			this.host = "localhost";
			this.port = 8080;
			this.app = "api";
		} else {
			this.protocol = "https";
			this.host = "service-host.example";
			this.port = 443;
			this.app = "api";
		}
	}

	public static ServiceApi fromString(String api) {
		if (StringUtil.isNullOrEmpty(api))
			return null;

		Matcher match = API_PATTERN.matcher(api);
		if (!match.matches()) {
			return null;
		}

		// parse elements in the API
		String protocol = match.group(1);
		String host = match.group(2);
		Integer port = StringUtil.getInteger(match.group(3));
		String app = match.group(4);

		ServiceApi svcApi = null;

		// Outside debug builds only the parsed host is kept, while protocol, port and app fall
		// back to the https, 443, api defaults.
		if (Config.getInstance().getBuildType() == BuildType.DEBUG)
			svcApi = new ServiceApi(protocol, host, (port == null) ? 0 : port, app);
		else
			// force secure API for release build
			svcApi = new ServiceApi(null, host, 0, null);

		return svcApi;
	}

	public String getServiceUrl(ServiceRequest svcReq) {
		// always convert protocol to lower-case
		if (protocol == null) {
			logger.warn("Null protocol. default to HTTP.");
			this.protocol = "http";
		} else
			this.protocol = protocol.toLowerCase();

		// The lower-cased protocol was stored back on the instance, so getProtocol now returns it;
		// any scheme other than http or https yields null.
		if (!(protocol.equals("http") || protocol.equals("https"))) {
			logger.warn("Protocol {} not supported.", protocol);
			return null;
		}

		StringBuffer apiUrl = new StringBuffer();
		apiUrl.append(protocol).append("://").append(host);

		if (port != 0) {
			if ((protocol.equals("http") && port == 80) || (protocol.equals("https") && port == 443))
				; // do nothing because default port is used
			else
				apiUrl.append(":").append(port);
		}

		if (StringUtil.isNullOrEmpty(app))
			this.app = "api";

		apiUrl.append("/").append(app);

		if (svcReq != null)
			apiUrl.append(svcReq.getServicePath());

		return apiUrl.toString();
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getApp() {
		return app;
	}

	public void setApp(String app) {
		this.app = app;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
