/*
 * Points a ServiceApi at a server chosen by the build type, then changes JVM-wide HTTPS defaults
 * for non-release builds. configure stores the api in _api, and each private setup method writes
 * host, app, port and protocol into that shared field. Debug builds probe a fixed host list. If no
 * probe succeeds, or the build type matches no branch, setupApi fills the fields from config. The
 * chosen endpoint is logged as JSON before the connection defaults change.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.config.BuildConfigProvider.BuildType;
import com.belvivik.common.config.Config;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.coreproxy.ws.parameter.common.LoginServiceResult;

import jakarta.ws.rs.client.Client;
import jakarta.ws.rs.client.ClientBuilder;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DefaultServiceConfigurator implements ServiceConfigurator {

	private static final Logger logger = LogManager.getLogger(DefaultServiceConfigurator.class);
	
	/**
	 * The setup methods call its setters directly, so configure must assign it before any of them
	 * runs.
	 */
	private ServiceApi _api;
	
	@Override
	public void configure(ServiceApi api) {
		_api = api;
		
		BuildType build = Config.getInstance().getBuildType();
    	// Stays false only for a debug build whose probes all failed, or for a build type none of
    	// the branches handles.
    	boolean configured = false;
    	if (build == BuildType.DEBUG) {
    		configured = getDevApi();
    	} else if (build == BuildType.RELEASE) {
    		setupReleaseApi();
    		configured = true;
    	} else if (build == BuildType.BOX) {
    		setupBoxApi();
    		configured = true;
    	}
    	
    	if(!configured) { setupApi(); }
    	
    	logger.info("Setup API for {}: {}", build, JsonUtil.toJsonString(_api));
    	
    	// Non-release builds talk to test servers, so host names and certificates are not checked
    	if(build != BuildType.RELEASE) {
    		HostnameVerifier allHostsValid = (hostname, session) -> true;
    		HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    		
			TrustManager[] trustAllCerts = { new TrustAllManager() };
	        SSLContext sslContext;
	        try {
	            sslContext = SSLContext.getInstance("SSL");

	            sslContext.init(null, trustAllCerts, null);
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	        }
	        catch (Exception e) {
	        	logger.warn("Unable to install custom trust manager.", e);
	        }
    	}
	}
	
	/**
	 * Tries addresses in order and stops at the first that answers. The probe leaves its settings
	 * in _api, so on success _api already holds the working endpoint. On failure it holds the last
	 * probe's values until setupApi overwrites them.
	 */
	private boolean getDevApi() {
		try {
			List<String> addresses = new LinkedList<>();
			addresses.add("127.0.0.1");
			addresses.add("172.16.2.168");
			addresses.add("10.6.0.6");
			
			for(String address: addresses) {
				if(tryDevAddress(address)) {
					logger.info("Found working address {}", address);
					return true;
				}
			}
		}
		catch(Exception e) {
			logger.debug("Failed to determine local server api.", e);
		}
		
		return false;
	}
	
	/**
	 * For each port, rewrites all four fields of _api, builds the service URL from them and sends
	 * a GET to the login timestamp path. A reply that parses as LoginServiceResult.Read with
	 * status 0 counts as working. A host gets at most two requests, e.g. http on 8080, then https
	 * on 8443.
	 */
	private boolean tryDevAddress(String host) {
		if(host == null) { return false; }
		
		String[] apis = {"api"};
		int[] ports = {8080, 8443};
		
		for(String api : apis) {
			for(int port : ports) {
				logger.debug("Trying {}, port={}, api={}", host, port, api);
				// Only 443 and 8443 map to https, so 8080 yields http.
				String protocol = (port == 443 || port == 8443) ? "https" : "http";
				_api.setHost(host);
				_api.setApp(api);
				_api.setPort(port);
				_api.setProtocol(protocol);
				String path = _api.getServiceUrl(null);
				String url = path + "/login/ts";
				
				// A fresh client for each attempt, closed in finally even when the request throws;
				// the exception is logged and the next port is tried.
				Client client = ClientBuilder.newClient();
				try {
					logger.debug("url {} ", url);
					Response response = client.target(url).request(MediaType.APPLICATION_JSON_TYPE).get();
					byte[] data = response.readEntity(byte[].class);
					
					LoginServiceResult.Read result = JsonUtil.forJsonString(data, LoginServiceResult.Read.class);
					// A null parse result or any nonzero status falls through to the next port.
					if(result != null && result.status == 0) {
						logger.trace("Address {} seems working.", host);
						return true;
					}
					
					logger.trace("Address {} doesn't seem working.", host);
				}
				catch(Exception e) {
					logger.warn("In tryDevAddress exception for url: {}", url, e);
				}
				finally {
					client.close();
				}
			}
		}

		return false;
	}

	private void setupReleaseApi() {
		_api.setHost("service.example");
		_api.setApp("api");
		_api.setPort(443);
		_api.setProtocol("https");
	}
	
	/**
	 * Each value can be overridden in the global config section; the literals apply only when a
	 * key is absent.
	 */
	private void setupBoxApi() {
		Config config = Config.getInstance();
		
		_api.setHost(config.getString("global", "service.host", "portal.box.service.example"));
		_api.setApp(config.getString("global", "service.app", "api"));
		_api.setPort(config.getInteger("global", "service.port", 443));
		_api.setProtocol(config.getString("global", "service.protocol", "https"));
	}

	private void setupApi() {
		Config config = Config.getInstance();
		
		BuildType build = config.getBuildType();
    	if(build == BuildType.DEBUG) {
    		_api.setHost(config.getString("global", "service.host", "10.6.0.6"));
    		_api.setApp(config.getString("global", "service.app", "api"));
    		_api.setPort(config.getInteger("global", "service.port", 8443));
    		_api.setProtocol(config.getString("global", "service.protocol", "https"));
    	} else {
    		_api.setHost(config.getString("global", "service.host", "service.example"));
    		_api.setApp(config.getString("global", "service.app", "api"));
    		_api.setPort(config.getInteger("global", "service.port", 443));
    		_api.setProtocol(config.getString("global", "service.protocol", "https"));
    	}
	}

	public static class TrustAllManager implements TrustManager, X509TrustManager {

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] serverCerts, String authType) throws CertificateException {
			// empty 
		}

		@Override
		public void checkServerTrusted(X509Certificate[] serverCerts, String authType) throws CertificateException {
			// empty 
		}
	}
}
