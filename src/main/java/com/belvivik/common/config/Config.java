/*
 * Provides one shared configuration object that reads the INI-style file belvivik.conf and the
 * build metadata. The first call to getInstance runs the constructor once. The constructor obtains
 * BuildInfo by reflection on BuildConfig, then tries three sources in turn until one yields an
 * Ini: a Log4j loader resource resolved to a file path, the class loader's stream, and two paths
 * relative to the working directory. Every typed getter goes through getValue, which asks
 * Ini.fetch to convert the raw string and falls back to the caller's default when no file loaded,
 * the key is missing or empty, or the lookup throws.
 */
package com.belvivik.common.config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.util.Loader;
import org.apache.logging.log4j.util.LoaderUtil;

public class Config {

    private static final Logger logger = LogManager.getLogger(Config.class);

    /**
     * Volatile so that the unlocked read in getInstance only ever sees a fully constructed Config.
     */
    private static volatile Config instance = null;
    public static final String CONFIG_FILE = "belvivik.conf";
    public static final String[] CONFIG_PATHS = new String[]{
            "./config/" + CONFIG_FILE,
            "../config/" + CONFIG_FILE
    };
    /**
     * Durations are counted in seconds (a minute is 60), so the three defaults come to 1800, 7200
     * and 600.
     */
    public static final int ONE_MINUTE = 60;
    public static final int ONE_HOUR = 60 * ONE_MINUTE;
    public static final int DEFAULT_TIMESTAMP_VALIDITY = 30 * ONE_MINUTE;
    public static final int DEFAULT_SESSION_VALIDITY = 2 * ONE_HOUR;
    public static final int DEFAULT_MAX_TIME_DIFF = 10 * ONE_MINUTE;

    /**
     * Stays null when no source loads; every accessor checks it before touching the data.
     */
    private Ini config = null;
    private final static Object singleton_lock = new Object();
    private BuildConfigProvider.BuildInfo buildInfo = null;

    /**
     * Kept unless the loaded file has a non-empty host key in its [global] section.
     */
    private String host = "service.example";

    private Config() {
        initBuildInfo();
        // initBuildInfo falls back to an empty BuildInfo, so buildInfo is non-null from here on.
        assert buildInfo != null;
        BuildConfigProvider.BuildType buildType = buildInfo.buildType;
        if (buildType == BuildConfigProvider.BuildType.RELEASE) {
        }
        logger.info("Build: {}", buildType);
        // A null type comes either from a build.json without build_type or from no build info
        // loading at all; getBuildType reports it as DEBUG.
        if (buildType == null) {
            logger.info("Build type not defined. Defaults to DEBUG.");
        }

        if (this.config == null) {
            try {
                URL confPath = Loader.getResource(CONFIG_FILE,
                        LoaderUtil.getThreadContextClassLoader());
                logger.trace("CONFIG_FILE url: {}", confPath);
                if (confPath != null) {
                    String path = confPath.getPath();
                    // Decoding turns URL escapes back into characters, e.g.
                    // "/opt/my%20app/belvivik.conf" becomes "/opt/my app/belvivik.conf"; a '+'
                    // also becomes a space.
                    String escapedPath = URLDecoder.decode(path, StandardCharsets.UTF_8.name());
                    logger.trace("CONFIG_FILE path: {}", escapedPath);
                    // A resource inside a jar gives a path like "file:/app.jar!/belvivik.conf";
                    // after the prefix is cut, no such File exists, so that case is left to the
                    // later sources.
                    if (escapedPath.startsWith("file:")) {
                        escapedPath = escapedPath.substring(5);
                        logger.trace("CONFIG_FILE path: {}", escapedPath);
                    }
                    File file = new File(escapedPath);
                    if (file.exists()) {
                        logger.info("Loading configuration from loader: {}", escapedPath);
                        this.config = new Ini(file);
                    }
                }
            } catch (Exception e) {
                // Ini wraps read failures in RuntimeException, and catching here lets the next
                // source still be tried.
                logger.warn("Could not load config file.", e);
            }
        }

        if (this.config == null) {
            // The second source uses Config's own class loader and reads the resource as a stream,
            // so it also works when the file is packed in a jar.
            try (final InputStream is = this.getClass().getClassLoader().getResourceAsStream(CONFIG_FILE)) {
                if (is != null) {
                    logger.info("Loading configuration from class loader.");
                    this.config = new Ini(is);
                }
            } catch (Exception e) {
                logger.warn("Could not load config file.", e);
            }
        }

        if (this.config == null) {
            // Paths are resolved against the process working directory. The first existing file
            // that parses wins. A file that throws while parsing lets the loop go on to the next
            // path.
            for (String cp : CONFIG_PATHS) {
                try {
                    File file = new File(cp);
                    if (file.exists()) {
                        logger.info("Loading configuration from file: {}", cp);
                        this.config = new Ini(file);
                        break;
                    }
                } catch (Exception e) {
                    logger.warn("Could not load config file at {}", cp, e);
                }
            }
        }
        if (this.config == null) {
            // Construction still completes: every getter then returns its default, and host keeps
            // its initial value.
            logger.warn("Unable to load configuration file. Please FIX!!!");
        } else {
            // The current host is passed as the default, so a missing or empty entry leaves it
            // unchanged.
            this.host = getString("global", "host", this.host);
        }
    }

    public BuildConfigProvider.BuildType getBuildType() {
        BuildConfigProvider.BuildType ret = BuildConfigProvider.BuildType.DEBUG;
        if (this.buildInfo != null && this.buildInfo.buildType != null) {
            ret = this.buildInfo.buildType;
        }
        return ret;
    }

    public String getHost() {
        return this.host;
    }

    /**
     * Double-checked locking means concurrent first calls still construct only one Config, and
     * later calls skip the lock entirely.
     */
    public static Config getInstance() {
        if (instance == null) {
            synchronized (singleton_lock) {
                if (instance == null) {
                    instance = new Config();
                }
            }
        }
        return instance;
    }

    /**
     * Loading the provider by name means any failure, such as a missing class, a class that is not
     * a provider or a constructor that throws, is swallowed and only the empty fallback below is
     * used.
     */
    private void initBuildInfo() {
        try {
            Class<?> buildC = Class.forName("com.belvivik.common.config.BuildConfig");
            if (buildC != null && BuildConfigProvider.class.isAssignableFrom(buildC)) {
                BuildConfigProvider buildConf = (BuildConfigProvider) buildC.getDeclaredConstructor().newInstance();
                this.buildInfo = buildConf.getBuildInfo();
            }
        } catch (Exception e) {
            // Use default values for unspecified parameters.
        }

        // Fall back to an empty BuildInfo when none could be loaded.
        if (this.buildInfo == null) {
            this.buildInfo = new BuildConfigProvider.BuildInfo();
        }
    }

    /**
     * With no max_time_diff entry in [security] this returns DEFAULT_MAX_TIME_DIFF, i.e. 600.
     */
    public int getMaxTimeDiff() {
        return getInteger("security", "max_time_diff", DEFAULT_MAX_TIME_DIFF);
    }

    public int getTimestampValidity() {
        return getInteger("security", "timestamp_validity", DEFAULT_TIMESTAMP_VALIDITY);
    }

    public int getSessionValidity() {
        return getInteger("security", "session_validity", DEFAULT_SESSION_VALIDITY);
    }

    public String[] getStringArray(String section, String key) {
        return getStringArray(section, key, new String[]{});
    }

    /**
     * Values are split on commas with no trimming, so "a, b" gives ["a", " b"]. Trailing empty
     * pieces are dropped, so "a,b," gives ["a", "b"]. A missing or empty value returns the passed
     * defaultValue array itself.
     */
    public String[] getStringArray(String section, String key, String[] defaultValue) {
        if (this.config == null) {
            logger.warn("Configuration not initialized.");
            return defaultValue;
        }
        String value = this.config.fetch(section, key);

        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        Pattern pattern = Pattern.compile(",");

        return pattern.split(value);
    }

    /**
     * Unlike the overloads that take a default, this one can return null.
     */
    public String getString(String section, String key) {
        return getValue(section, key, String.class);
    }

    public String getString(String section, String key, String defaultValue) {
        return getValue(section, key, String.class, defaultValue);
    }

    public int getInteger(String section, String key) {
        return getInteger(section, key, 0);
    }

    public int getInteger(String section, String key, int defaultValue) {
        return getValue(section, key, Integer.class, defaultValue);
    }

    public boolean getBoolean(String section, String key) {
        return getBoolean(section, key, false);
    }

    public boolean getBoolean(String section, String key, boolean defaultValue) {
        return getValue(section, key, Boolean.class, defaultValue);
    }

    public long getLong(String section, String key) {
        return getLong(section, key, 0L);
    }

    public long getLong(String section, String key, long defaultValue) {
        return getValue(section, key, Long.class, defaultValue);
    }

    public float getFloat(String section, String key) {
        return getFloat(section, key, 0.0f);
    }

    public float getFloat(String section, String key, float defaultValue) {
        return getValue(section, key, Float.class, defaultValue);
    }

    public double getDouble(String section, String key) {
        return getDouble(section, key, 0.0);
    }

    public double getDouble(String section, String key, double defaultValue) {
        return getValue(section, key, Double.class, defaultValue);
    }

    /**
     * Returns null when no file loaded, when fetch throws (the exception is logged), or when fetch
     * gives null for a missing, empty or unconverted value. The cast relies on Ini.fetch returning
     * an instance of type.
     */
    public <T> T getValue(String section, String key, Class<T> type) {
        if (this.config == null) {
            logger.warn("Configuration not initialized.");
            return null;
        }
        Object value = null;
        try {
            value =  this.config.fetch(section, key, type);
        } catch (Exception e) {
            logger.warn("Failed to fetch config item.", e);
        }

        if (value == null) {
            logger.warn("Config item not found. Using default. {} -> {}, type={}", section, key, type);
            return null;
        }
        return (T)value;
    }

    /**
     * A null lookup becomes defaultValue. Because the primitive overloads always pass a boxed
     * non-null default, their unboxing never sees null.
     */
    public <T> T getValue(String section, String key, Class<T> type, T defaultValue) {
        return Optional.ofNullable(getValue(section, key, type)).orElse(defaultValue);
    }

    /**
     * Writes to standard output rather than the logger. Section and key order follow HashMap
     * iteration and is not fixed.
     */
    public void print() {
        if (this.config == null) {
            logger.warn("Configuration not initialized.");
            return;
        }
        for (String section : this.config.keySet()) {
            System.out.println("[" + section + "]");
            for (String key : this.config.get(section).keySet()) {
                System.out.println(key + " = " + this.config.fetch(section, key));
            }
        }
    }

    /**
     * Declared as an inner (non-static) class, so an instance can only be created through an
     * enclosing Config.
     */
    public class ConfigException extends Exception {
        private static final long serialVersionUID = 1L;

        public ConfigException() {
        }

        public ConfigException(String message) {
            super(message);
        }
    }

}
