/*
 * Lazily builds a single shared pair of SettingsContainer and CacheContainer behind a
 * double-checked singleton, and runs each container's init when it is first requested.
 */
package com.belvivik.coreproxy.ws.proxy.entity;

/**
 * The factory for the containers that handle application storage such as settings and caches.
 */
public class ContainerFactory {
	private static ContainerFactory _instance = null;
	private static Object _lock = new Object();
	
	private SettingsContainer settingsContainer = null;
	private CacheContainer cacheContainer = null;
	
	public static ContainerFactory getInstance() {
		if (_instance == null) {
			synchronized(_lock) {
				if (_instance == null) {
					_instance = new ContainerFactory();
				}
			}
		}
		return _instance;
	}

	/**
	 * Closes both containers' connections and clears the singleton, so the next getInstance builds
	 * fresh, uninitialized containers.
	 */
	public static void releaseInstance() {
		synchronized(_lock) {
			if (_instance != null) {
				_instance.cacheContainer.release();
				_instance.settingsContainer.release();
				_instance = null;
			}
		}
	}

	private ContainerFactory() {
		this.settingsContainer = new SettingsContainer();
		this.cacheContainer = new CacheContainer();
	}
	
	/**
	 * A failed init leaves initialized false but still returns the container, so the next call
	 * tries init again; getCacheContainer behaves the same way.
	 */
	public SettingsContainer getSettingsContainer() {
		if (!this.settingsContainer.isInitialized()) {
			this.settingsContainer.init();
		}
		return this.settingsContainer;
	}
	
	public CacheContainer getCacheContainer() {
		if (!this.cacheContainer.isInitialized()) {
			this.cacheContainer.init();
		}
		return this.cacheContainer;
	}
}
