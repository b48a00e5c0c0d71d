/*
 * Checks a fixed remote URL for the newest version string on one background thread and records it
 * as the latest version. When that version is newer than the built-in current version, it notifies
 * each registered listener. start runs a check at once and then repeats it, and stop shuts the
 * executor down. The listener list and the started flag are guarded by the instance monitor, while
 * latestVersion is written on the worker thread and read from other threads.
 */
package com.belvivik.vault.common;

import com.belvivik.common.config.BuildConfigProvider;
import com.belvivik.common.config.Config;
import com.belvivik.common.util.FileUtil;
import com.belvivik.common.util.HardwareUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.util.Version;
import com.belvivik.coreproxy.ws.client.ServiceApi;

import java.io.BufferedInputStream;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VersionUpdater {
	private static final Logger logger = LogManager.getLogger(VersionUpdater.class);

	public static final String HOST = "https://site.updates.example";
	public static final String JAR_VERSION_URL = "/download/cloak-vault-sign-latest-version.txt";
	public static final String JAR_CLIENT_NAME = "cloak-vault-setup.zip";
	public static final String JAR_DOWNLOAD_URL = "/download/cloak-vault-setup.zip";

	private static VersionUpdater _instance = null;
	private static Object _lock = new Object();

	/**
	 * The first check skips locking once the instance exists; the second check inside _lock stops
	 * two threads that both saw null from each building an instance.
	 */
	public static VersionUpdater getInstance() {
		if (_instance != null) {
			return _instance;
		}

		synchronized (_lock) {
			if (_instance == null) {
				_instance = new VersionUpdater();
			}
		}

		return _instance;
	}

	private ScheduledExecutorService _executor;

	private List<VersionUpdateListener> versionUpdateListeners;

	private String urlPrefix = null;

	private Version currentVersion = null;

	/**
	 * Volatile because checkVersion writes this on the executor thread while getLatestVersion may
	 * read it on any thread.
	 */
	private volatile Version latestVersion = null;

	private boolean _started = false;

	private VersionUpdater() {
		_executor = Executors.newSingleThreadScheduledExecutor();
		versionUpdateListeners = new LinkedList<>();

		logger.trace("Version updater instantiated.");

		currentVersion = new Version("3.3.3");
	}

	public synchronized void start() {
		if (_started) {
			return;
		}

		// The first check runs with zero delay. Later runs start two hours after the previous one
		// finishes, so a slow download pushes every later check back.
		_executor.scheduleWithFixedDelay(() -> checkVersion(), 0, 2, TimeUnit.HOURS); //every 2 hours
		_started = true;
	}

	public synchronized void stop() {
		try {
			logger.info("Shutting down version updater.");
			// shutdownNow interrupts a running check and returns the tasks that had not started;
			// the wait for termination happens only when that list is non-empty.
			List<Runnable> tasks = _executor.shutdownNow();
			logger.debug("Has {} active threads.", tasks.size());
			if (!tasks.isEmpty()) {
				_executor.awaitTermination(10, TimeUnit.SECONDS);
			}
			_started = false;
			logger.info("Version updater shut down.");
		} catch (Exception ex) {
			logger.warn("Failed to stop version updater.", ex);
			// If the shutdown or the wait fails, for example by interruption, the flag follows
			// whether the executor actually reached shutdown.
			_started = !_executor.isShutdown();
		}
	}

	public synchronized void addListener(VersionUpdateListener listener) {
		if (listener == null) {
			return;
		}

		// A listener already in the list (by equals) is not added again, so it is called once per
		// check.
		if (versionUpdateListeners.contains(listener)) {
			return;
		}

		versionUpdateListeners.add(listener);
	}

	public synchronized void removeListener(VersionUpdateListener listener) {
		if (listener == null) {
			return;
		}

		versionUpdateListeners.remove(listener);
	}

	private String getUrlPrefix() {
		if (urlPrefix == null) {
			ServiceApi api = TaskManager.getInstance().getProxyManager().getApi();
			urlPrefix = api.getProtocol() + "://" + api.getHost() + ":" + api.getPort();
		}
		return urlPrefix;
	}

	public String getVersionUrl() {
		// all endpoint types share the same URL
		HardwareUtil.getEndpointType();
		return HOST + JAR_VERSION_URL;
	}

	public String getDownloadUrl() {
		// all endpoint types share the same URL
		HardwareUtil.getEndpointType();
		return HOST + JAR_DOWNLOAD_URL;
	}

	public String getClientName() {
		// all endpoint types share the same client name
		HardwareUtil.getEndpointType();
		return JAR_CLIENT_NAME;
	}

	public Version getCurrentVersion() {
		return currentVersion;
	}

	public Version getLatestVersion() {
		return latestVersion;
	}

	/**
	 * True only when a version has been read and Version.compareTo puts it above the current one;
	 * before the first successful check this is false.
	 */
	public synchronized boolean updateAvailable() {
		return getLatestVersion() != null && getLatestVersion().compareTo(getCurrentVersion()) > 0;
	}

	private void checkVersion() {
		String versionUrl = getVersionUrl();

		try {
			logger.debug("Getting version file from: {}", versionUrl);
			try (BufferedInputStream bis = new BufferedInputStream(URI.create(versionUrl).toURL().openStream())) {
				byte[] data = FileUtil.readStreamToByteArray(bis);
				// Strips CR and LF so that a file body such as "3.4.0\r\n" parses as "3.4.0"; the
				// bytes are decoded with the platform default charset.
				String serverVersion = new String(data).replaceAll("\\r|\\n", "");
				logger.debug("version URL:{}, server version:{} local version:{}", versionUrl, serverVersion, "3.3.3");
				// An empty file leaves latestVersion at whatever an earlier check stored.
				if (!StringUtil.isNullOrEmpty(serverVersion)) {
					latestVersion = new Version(serverVersion);
				}
			}
		} catch (Exception ex) {
			logger.warn("Unable to read version file: ", ex);
		}  finally {
			// Runs even after a failed download: in debug builds a version that has never been
			// read is set to 1.0.0, so it is not left null.
			if (latestVersion == null && Config.getInstance().getBuildType() == BuildConfigProvider.BuildType.DEBUG) {
				latestVersion = new Version("1.0.0");
			}
		}

		// Holding the monitor keeps addListener and removeListener from changing the list during
		// the loop; listeners therefore run on the executor thread with this lock held.
		synchronized (this) {
			if (updateAvailable()) {
				for(VersionUpdateListener listener : versionUpdateListeners) {
					try {
						listener.onVersionUpdate(currentVersion, latestVersion);
					} catch(Exception ex) {
						logger.warn("Failed to invoke version update listener", ex);
					}
				}
			}
		}
	}

	/**
	 * Callback for a newer version, invoked on the updater's background thread with both versions.
	 */
	public interface VersionUpdateListener {
		void onVersionUpdate(Version currentVersion, Version latestVersion);
	}
}
