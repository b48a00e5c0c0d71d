/*
 * Resolves and lazily creates the per-user settings, cache and temp directories under the home
 * directory, and fronts a settings container for endpoint id, API config, user profiles and
 * certificates. One shared instance comes from getInstance. Each path getter and getContainer
 * fills its field on first call and reuses it afterwards. Passwords go through protectPassword
 * before a profile is saved, and through unprotectPassword when profiles are read back; both use a
 * machine-derived key and pass the username to the cipher.
 */
package com.belvivik.coreproxy.ws.proxy.settings;

import com.belvivik.common.config.BuildConfigProvider;
import com.belvivik.common.config.Config;
import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.PasswordUtil;
import com.belvivik.common.util.HardwareUtil;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.entity.ContainerFactory;
import com.belvivik.coreproxy.ws.proxy.entity.SettingsContainer;
import com.belvivik.coreproxy.ws.proxy.entity.UserProfile;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CoreSettingsManager {
    private static final Logger logger = LogManager.getLogger(CoreSettingsManager.class);

    private String settingsPath;
    private String cachePath;
    private String tempDirPath;

    private SettingsContainer container;

    public static final int CERT_CACHE_VALIDITY = 8;
    public static final int LICENSE_CACHE_VALIDITY = 8;

    private static CoreSettingsManager _instance = null;
    private static Object _lock = new Object();

    /**
     * The null test outside the lock skips locking once the instance exists. The second test
     * inside the lock stops two threads that both passed the first check from each building an
     * instance.
     */
    public static CoreSettingsManager getInstance() {
        if (_instance == null) {
            synchronized (_lock) {
                if (_instance == null) {
                    _instance = new CoreSettingsManager();
                }
            }
        }

        return _instance;
    }

    protected CoreSettingsManager() {
        //the manager is lazy initialized upon use
        //see each method for details
        logger.trace("SettingsManager created.");
    }

    /**
     * Returns true only when the path exists, with missing parents created by mkdirs, and is a
     * directory that can be read, written and traversed. A plain file at the path fails the final
     * check.
     */
    protected boolean mkdir(String dir) {
        File path = new File(dir);
        if (!path.exists()) {
            if (!path.mkdirs()) {
                logger.warn("Failed to create directory at {}", dir);
                return false;
            }
        }
        if (!path.canRead() || !path.canWrite() || !path.canExecute() || !path.isDirectory()) {
            logger.warn("Path is not directory or not accessible: {}", dir);
            return false;
        }
        return true;
    }

    /**
     * On first call this builds home/.belvivik, then the build prefix, then /tmp/; a DEBUG build
     * gives ~/.belvivik/debug/tmp/. If that directory is not usable, the JVM temp dir is used
     * instead.
     */
    public String getTempDirPath(){
        if(StringUtil.isNullOrEmpty(tempDirPath)){
            String prefix = getAppPrefix();
            logger.debug("user.home:{} prefix:{}", System.getProperty("user.home"), prefix);
            tempDirPath = System.getProperty("user.home") + "/.belvivik" + prefix + "/tmp/";

            logger.debug("tempDirPath:{}", tempDirPath);

            if(!mkdir(tempDirPath)){
                //go with the tmp dir...
                tempDirPath = System.getProperty("java.io.tmpdir");
                // java.io.tmpdir may or may not end with the platform separator. A slash is
                // appended only when neither form is present, so callers can append file names
                // directly.
                if(!tempDirPath.endsWith(File.separator) && !tempDirPath.endsWith("/")){
                    tempDirPath = tempDirPath + "/";
                }
            }
        }
        return tempDirPath;
    }

    /**
     * Generates a non-existing Temp File path.
     */
    public String getTempPath(String extension){
        // Draws random 8-character names until no file exists at the path. The path is only
        // checked here, not created.
        String spath = null;
        do {
            spath = getTempDirPath() + PasswordUtil.getSimpleString(8);
            // A null or empty extension gives a name with no dot.
            if (!StringUtil.isNullOrEmpty(extension)) {
                spath += "." + extension;
            }
        }while(new File(spath).exists());
        return spath;
    }

    /**
     * RELEASE builds get an empty prefix, so paths sit directly under .belvivik. Any other build
     * type adds a slash and its lowercased enum name, so DEBUG becomes /debug.
     */
    protected String getAppPrefix() {
        String p = "";
        final BuildConfigProvider.BuildType build = Config.getInstance().getBuildType();
        if (build != BuildConfigProvider.BuildType.RELEASE) {
            p = "/" + build.name().toLowerCase();
        }
        return p;
    }

    public String getSettingsPath() {
        if (StringUtil.isNullOrEmpty(settingsPath)) {
            //lazy initialize
            String prefix = getAppPrefix();
            // Same layout as the temp dir, but ending in /settings/; the value is cached after the
            // first call.
            settingsPath = System.getProperty("user.home") + "/.belvivik" + prefix + "/settings/";

            logger.debug("User settings path: {}", settingsPath);
            if (!mkdir(settingsPath)) {

            }
        }

        return settingsPath;
    }

    public String getCachePath() {
        if (StringUtil.isNullOrEmpty(cachePath)) {
            //lazy initialize
            String prefix = getAppPrefix();
            cachePath = System.getProperty("user.home") + "/.belvivik" + prefix + "/cache/";
            logger.debug("User cache path: {}", cachePath);
            if (!mkdir(cachePath)) {

            }
        }

        return cachePath;
    }

    /**
     * Returns the path of the settings DB file.
     */
    public String getSettingsDbPath() {
        // Relies on getSettingsPath ending in a slash, so the file name joins without a separator.
        return getSettingsPath() + "settings.db";
    }

    /**
     * Returns the path of the cache DB file.
     */
    public String getCacheDbPath() {
        return getCachePath() + "cache.db";
    }

    /**
     * Fetched once from ContainerFactory and cached. Every delegating method below goes through
     * here.
     */
    public SettingsContainer getContainer() {
        if (container == null) {
            container = ContainerFactory.getInstance().getSettingsContainer();
        }
        return container;
    }

    /**
     * The plaintext is cleared first. A profile that does not remember its password, or whose
     * encryption throws, is left with a null password. Otherwise the password bytes are run
     * through simplePbe with the machine password as key, the username and true, and the result is
     * stored as a hex string.
     */
    public void protectPassword(UserProfile profile) {
        String pwd = profile.getPassword();
        if (StringUtil.isNullOrEmpty(pwd)) {
            return;
        }
        profile.setPassword(null);
        if (profile.getRememberPassword() > 0) {
            String key = HardwareUtil.GetMachinePassword();

            try {
                profile.setPassword(StringUtil.getHexString(
                        CryptoEngine.getInstance().simplePbe(pwd.getBytes(), key, profile.getUsername(), true)));
            } catch (CryptoEngine.CryptoEngineException e) {
                logger.warn("unable to encrypt password from user profile", e);
            }
        }
    }

    /**
     * Reverses protectPassword in place for each profile that remembers a password and has one.
     * The hex string is turned back into bytes and passed to simplePbe with false. On a crypto
     * failure the hex value stays in the profile. The same list object is returned.
     */
    public List<UserProfile> unprotectPassword(List<UserProfile> profiles) {
        for (UserProfile p : profiles) {
            logger.debug("protected pwd:{}", p.getPassword());
            String pwd = p.getPassword();
            if (p.getRememberPassword() > 0 && !StringUtil.isNullOrEmpty(p.getPassword())) {
                String key = HardwareUtil.GetMachinePassword();
                try {
                    byte[] data = CryptoEngine.getInstance()
                            .simplePbe(StringUtil.getByteArray(pwd), key, p.getUsername(), false);
                    // Decodes with the platform default charset, the same one getBytes used when
                    // the password was encrypted.
                    p.setPassword(new String(data));
                } catch (CryptoEngine.CryptoEngineException e) {
                    logger.warn("unable to decrypt password from user profile", e);
                }
            }
        }
        return profiles;
    }

    public String getEndpointId() {
        String eid = getContainer().getEndpointId();
        logger.debug("Setting manager epid:{}", eid);
        return eid;
    }

    public void setEndpointId(String epId) {
        getContainer().setEndpointId(epId);
    }

    public String getApiConfig() {
        return getContainer().getApiConfig();
    }

    public void setApiConfig(String config) {
        getContainer().setApiConfig(config);
    }

    /**
     * Changes the caller's object: after this call its password holds hex ciphertext or null, not
     * the plaintext.
     */
    public boolean saveUserProfile(UserProfile profile) {
        protectPassword(profile);
        return getContainer().setUserProfileItem(profile);
    }

    public boolean removeUserProfile(UserProfile profile) {
        return getContainer().removeUserProfileItem(profile);
    }

    public boolean clearUserProfiles() {
        return getContainer().clearUserProfiles();
    }

    public UserProfile getUserProfile(String username) {
        return ListUtil.firstOf(getUserProfiles(username));
    }

    public List<UserProfile> getUserProfiles(String username) {
        List<UserProfile> list = getContainer().getUserProfileItem(username);
        // An empty result becomes null, so callers must null-check instead of testing for
        // emptiness. Non-empty lists come back with passwords decrypted.
        if (list == null || list.isEmpty()) {
            return null;
        }
        logger.debug("profiles: {}", JsonUtil.toJsonString(list, true));
        return unprotectPassword(list);
    }

    public List<UserProfile> getRemembedUserProfiles() {
        List<UserProfile> list = getContainer().getRememberedUserProfiles();
        // Same null-for-empty and decryption handling as getUserProfiles.
        if (list == null || list.isEmpty()) {
            return null;
        }
        logger.debug("profiles:{}", list);
        return unprotectPassword(list);
    }

    public List<UserProfile> getAutoLoginUserProfile() {
        List<UserProfile> list = getContainer().getAutoLoginUserProfile();
        if (list == null || list.isEmpty()) {
            return null;
        }
        logger.debug("profiles:{}", list);
        return unprotectPassword(list);
    }

    public boolean clearAutoLogin() {
        return getContainer().clearAutoLogin();
    }

    public Certificate getCertificate(String id) {
        return getContainer().getCertificate(id);
    }

    public boolean saveCertificate(Certificate certificate) {
        return getContainer().saveCertificate(certificate);
    }

    public boolean clearCertificates(){
        return getContainer().clearUserCertificates();
    }
}
