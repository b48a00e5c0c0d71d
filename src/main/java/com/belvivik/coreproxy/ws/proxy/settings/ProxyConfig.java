/*
 * Holds the build type read from the shared Config in one lazily created instance. The init flag
 * matters only on the getInstance call that builds the object; later calls return that instance
 * whatever flag they pass.
 */
package com.belvivik.coreproxy.ws.proxy.settings;

import com.belvivik.common.config.BuildConfigProvider;
import com.belvivik.common.config.Config;
import com.belvivik.common.util.StringUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProxyConfig {
    private BuildConfigProvider.BuildType build;

    private static ProxyConfig _instance = null;
    private static Object _locker = new Object();

    private static final Logger logger = LogManager.getLogger(ProxyConfig.class);

    public static ProxyConfig getInstance(boolean init) {
        if (_instance == null) {
            synchronized (_locker) {
                if (_instance == null) {
                    _instance = new ProxyConfig(init);
                }
            }
        }
        return _instance;
    }

    /**
     * With init false, build is never assigned, so getBuildType returns null for the life of the
     * instance.
     */
    private ProxyConfig(boolean init) {
        if (init) {
            if (StringUtil.isNullOrEmpty(System.getProperty("user.home"))) {
                String homedir = "~";
            }

            build = Config.getInstance().getBuildType();

            if (build == BuildConfigProvider.BuildType.DEBUG) {
            }
        }
        logger.info("Logger configured for build type: {}", build);
    }

    public BuildConfigProvider.BuildType getBuildType(){
        return build;
    }
}
