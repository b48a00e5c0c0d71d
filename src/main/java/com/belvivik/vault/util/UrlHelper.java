/*
 * Builds URLs into the web console on the proxy's server and opens them in the system browser,
 * falling back to a small in-app JavaFX browser window. getConsoleUrl fetches the proxy's
 * ServiceApi once, keeps it in a static field, and reuses its protocol, host and port with a
 * "console/#!/" route. launch first tries Desktop.browse and, on any exception, opens a WebView
 * stage instead.
 */
package com.belvivik.vault.util;

import com.belvivik.coreproxy.ws.client.ServiceApi;
import com.belvivik.vault.common.TaskManager;

import java.awt.Desktop;
import java.net.URI;

import javafx.scene.Scene;
import javafx.scene.web.WebView;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UrlHelper {
	
	private static final Logger logger = LogManager.getLogger(UrlHelper.class);

	/**
	 * Filled in on the first getConsoleUrl call. Every later URL is built from this same instance.
	 */
	private static ServiceApi api;
	
	public static final String RECOVERY = "kryptos-recovery";

	public static final String RESET_PASS = "reset-password";
	
	public static final String CORP_REGISTER = "register";

	public static void launchRecovery() {
		launch(getConsoleUrl(RECOVERY));
	}

	public static void launchResetPassword() {
		launch(getConsoleUrl(RESET_PASS));
	}
	
	public static void launchCorpRegister() {
		launch(getConsoleUrl(CORP_REGISTER));
	}
	
	public static String getConsoleUrl(String path) {
		if (api == null) {
			api = TaskManager.getInstance().getProxyManager().getApi();
		}
		if (path == null) {
			path = "";
		}
		// A null path gives the bare route "console/#!/". RESET_PASS gives
		// "console/#!/reset-password".
		String route = "console/#!/" + path;
		ServiceApi newApi = new ServiceApi(api.getProtocol(), api.getHost(), api.getPort(), route);
		return newApi.getServiceUrl(null);
	}
	
	public static void launch(String url) {
		logger.debug("Launching URL: {}", url);
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			logger.error("unable to launch external browser.", e);
			// try to launch it here.
			try {
				// Any failure to build or show the fallback window is only logged, so launch never
				// throws.
				WebView wv = new WebView();
				wv.getEngine().load(url);
				Stage wvStage = new Stage(StageStyle.UTILITY);
				wvStage.setWidth(1080);
				wvStage.setHeight(680);
				wvStage.setScene(new Scene(wv));
				wvStage.show();
			} catch (Exception e1) {
				logger.warn("Failed to launch web view.", e1);
			}
		}
	}
}
