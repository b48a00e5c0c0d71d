/*
 * Provides one shared instance that builds per-user working directories under the home folder and
 * fronts two stores. The first is a SettingsContainer holding user profiles, certificates, the
 * endpoint id and the API config. The second is a key/value Cache holding the login type, OAuth
 * data, a CMP token and a monthly service counter. Directory paths and the container are resolved
 * on first use and kept in fields for later calls. Secrets are encrypted with the machine password
 * and the username before storing and decrypted on the way out, so the same username must be given
 * on both sides. Numbers are stored as strings and read back as 0 when missing or unparsable.
 */
package com.belvivik.vaultproxy.ws.proxy.settings;

import com.belvivik.cmpcommon.data.CmpTokenWrapper;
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
import com.belvivik.vaultproxy.ws.proxy.Cache;
import com.belvivik.vaultproxy.ws.proxy.CacheKeyFactory;
import com.ralvadex.pdfsign.utils.TextUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SettingsManager
{
    private final static Logger logger = LogManager.getLogger(SettingsManager.class);

    public static final int CERT_CACHE_VALIDITY = 8;
    public static final int LICENSE_CACHE_VALIDITY = 8;

    public static final String OAUTH_PROVIDER_GOOGLE = "google";
    public static final String OAUTH_PROVIDER_FACEBOOK = "facebook";
    public static final String OAUTH_PROVIDER_DROPBOX = "dropbox";
    public static final String OAUTH_PROVIDER_BOX = "box";

    public static final String LOGIN_BELVIVIK = "belvivik";
    public static final String LOGIN_CMP = "cmp";

    /**
     * Pattern for an ISO-8601-like timestamp with milliseconds and a numeric zone offset, such as
     * 2024-01-31T09:15:00.000+0100.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Filled once by getInstance; _lock guards only the creation step, and reads after creation
     * skip the lock.
     */
    private static SettingsManager _instance = null;
    private static Object _lock = new Object();

    private String tempDirPath;
    private String settingsPath;
    private String cachePath;
    private SettingsContainer container;

    /**
     * Double-checked creation: the inner null check stops a second thread that waited on the lock
     * from building another instance.
     */
    public static SettingsManager getInstance()
    {
        if(_instance == null)
        {
            synchronized (_lock)
            {
                if(_instance == null)
                {
                    _instance = new SettingsManager();
                }
            }
        }

        return _instance;
    }

    private SettingsManager()
    {
        logger.trace("SettingsManager created.");
    }

    /**
     * Returns true only when the path ends up as a readable, writable and executable directory. A
     * path that already exists as a plain file skips mkdirs and then fails the isDirectory test.
     */
    private boolean mkdir(String path)
    {
        File dir = new File(path);
        if(!dir.exists() && !dir.mkdirs())
        {
            logger.warn("Failed to create directory at {}", path);
            return false;
        }

        if(!dir.canRead() || !dir.canWrite() || !dir.canExecute() || !dir.isDirectory())
        {
            logger.warn("Path is not directory or not accessible: {}", path);
            return false;
        }

        return true;
    }

    /**
     * The result is kept in tempDirPath, so the directory check and any fallback run only until a
     * non-empty path is stored.
     */
    public String getTempDirPath()
    {
        if(StringUtil.isNullOrEmpty(tempDirPath))
        {
            String prefx = getAppPrefix();

            logger.debug("user.home:{} prefix:{}", System.getProperty("user.home"), prefx);

            // The app prefix keeps non-release builds apart; a build type named DEBUG gives
            // ~/.belvivik/debug/tmp/, while a release build gives ~/.belvivik/tmp/.
            tempDirPath = System.getProperty("user.home") + "/.belvivik" + prefx + "/tmp/";

            logger.debug("tempDirPath:{}", tempDirPath);

            if(!mkdir(tempDirPath))
            {
                // The fallback is the JVM temp directory, used without the mkdir check. The
                // trailing separator is added so getTempPath can append a file name directly.
                tempDirPath = System.getProperty("java.io.tmpdir");

                if(!tempDirPath.endsWith(File.separator) && !tempDirPath.endsWith("/"))
                {
                    tempDirPath += "/";
                }
            }
        }

        return tempDirPath;
    }

    /**
     * Returns an unused file path but does not create the file, so another process could take the
     * name before the caller writes it.
     */
    public String getTempPath(String extension)
    {
        String path;

        do
        {
            // Draws a fresh 8-character name each pass until no file exists at that path. The
            // extension is appended verbatim, so a caller wanting ".pdf" must pass the dot.
            path = getTempDirPath() + PasswordUtil.getSimpleString(8);

            if(!StringUtil.isNullOrEmpty(extension))
            {
                path += extension;
            }
        }
        while(new File(path).exists());

        return path;
    }

    /**
     * Empty for RELEASE builds, otherwise "/" plus the lowercased build type name, inserted
     * between ".belvivik" and the subfolder.
     */
    private String getAppPrefix()
    {
        String prefx = "";

        BuildConfigProvider.BuildType bt = Config.getInstance().getBuildType();

        if(bt != BuildConfigProvider.BuildType.RELEASE)
        {
            prefx = "/" + bt.name().toLowerCase();
        }

        return prefx;
    }

    /**
     * Caches and returns the path even when mkdir fails, so later calls do not retry creating the
     * directory.
     */
    public String getSettingsPath()
    {
        if(StringUtil.isNullOrEmpty(settingsPath))
        {
            String prefx = getAppPrefix();

            settingsPath = System.getProperty("user.home") + "/.belvivik" + prefx + "/settings/";

            logger.debug("User settings path: {}", settingsPath);

            if(!mkdir(settingsPath))
            {
                // TODO: should we try something else?
            }
        }

        return settingsPath;
    }

    /**
     * Same lazy scheme as getSettingsPath but for the cache folder; the path is kept even if the
     * directory could not be made.
     */
    public String getCachePath()
    {
        if(StringUtil.isNullOrEmpty(cachePath))
        {
            String prefx = getAppPrefix();
            cachePath = System.getProperty("user.home") + "/.belvivik" + prefx + "/cache/";
            logger.debug("User cache path: {}", cachePath);

            if(!mkdir(cachePath))
            {
                // TODO: should we try something else?
            }
        }

        return cachePath;
    }

    /**
     * Relies on getSettingsPath ending in "/" so the file name joins without a separator.
     */
    public String getSettingsDbPath()
    {
        return getSettingsPath() + "settings.db";
    }

    public String getCacheDbPath()
    {
        return getCachePath() + "cache.db";
    }

    /**
     * Fetched from ContainerFactory on first use and reused after that; every profile,
     * certificate, endpoint and API config call below goes through it.
     */
    public SettingsContainer getContainer()
    {
        if(container == null)
        {
            container = ContainerFactory.getInstance().getSettingsContainer();
        }

        return container;
    }

    /**
     * Changes the profile in place. A non-empty password is always removed first, and it is
     * restored as hex ciphertext only when remember-password is set and encryption succeeds. A
     * failure therefore leaves the password null.
     */
    public void protectPassword(UserProfile userProfile)
    {
        String password = userProfile.getPassword();

        if(!StringUtil.isNullOrEmpty(password))
        {
            // always clear password
            userProfile.setPassword(null);

            if(userProfile.getRememberPassword() > 0)
            {
                String machinePassword = HardwareUtil.GetMachinePassword();

                try
                {
                    // The username goes into the encryption, so decryption in unprotectPassword
                    // works only while the profile keeps the same username.
                    password = StringUtil.getHexString(CryptoEngine.getInstance().simplePbe(password.getBytes(), machinePassword, userProfile.getUsername(), true));

                    userProfile.setPassword(password);
                }
                catch(CryptoEngine.CryptoEngineException ex)
                {
                    logger.warn("unable to encrpyt password from user profile", ex);
                }
            }
        }
    }

    /**
     * Decrypts each profile's stored hex password in place and returns the same list. Entries that
     * fail to decrypt keep their hex text and only produce a warning.
     */
    public List<UserProfile> unprotectPassword(List<UserProfile> userProfileItems)
    {
        for(UserProfile userProfile : userProfileItems)
        {
            logger.debug("protected pwd:{}", userProfile.getPassword());

            String password = userProfile.getPassword();

            // Skips the literal text "null" as well as empty values, treating it as no stored
            // password.
            if(userProfile.getRememberPassword() > 0 && !StringUtil.isNullOrEmpty(password) && !"null".equals(password))
            {
                String machinePassword = HardwareUtil.GetMachinePassword();

                try
                {
                    password = new String(CryptoEngine.getInstance().simplePbe(StringUtil.getByteArray(password), machinePassword, userProfile.getUsername(), false));

                    userProfile.setPassword(password);

                    logger.debug("unprotected pwd for user:{}", userProfile.getUsername());
                }
                catch(CryptoEngine.CryptoEngineException ex)
                {
                    logger.warn("unable to decrpyt password from user profile", ex);
                }
            }
        }

        return userProfileItems;
    }

    public String getEndpointId()
    {
        String epid = getContainer().getEndpointId();
        logger.debug("Setting manager epid:{}", epid);
        return epid;
    }

    public void setEndpointId(String endpointId)
    {
        getContainer().setEndpointId(endpointId);
    }

    public String getApiConfig()
    {
        return getContainer().getApiConfig();
    }

    public void setApiConfig(String apiConfig)
    {
        getContainer().setApiConfig(apiConfig);
    }

    /**
     * protectPassword runs on the caller's object, so after saving, that object holds null or the
     * encrypted hex instead of the plain password.
     */
    public boolean saveUserProfile(UserProfile userProfile)
    {
        protectPassword(userProfile);
        return getContainer().setUserProfileItem(userProfile);
    }

    public boolean removeUserProfile(UserProfile userProfile)
    {
        return getContainer().removeUserProfileItem(userProfile);
    }

    public boolean removeUserProfile(String username)
    {
        return getContainer().removeUserProfile(username);
    }

    public boolean clearUserProfiles()
    {
        return getContainer().clearUserProfiles();
    }

    /**
     * Returns the first profile from getUserProfiles, which is null rather than an empty list when
     * none exist.
     */
    public UserProfile getUserProfile(String username)
    {
        List<UserProfile> list = getUserProfiles(username);
        return ListUtil.firstOf(list);
    }

    /**
     * Returns null when the container has no match. Otherwise the profiles are logged before
     * decryption and then returned with plain passwords.
     */
    public List<UserProfile> getUserProfiles(String username)
    {
        List<UserProfile> userProfileItems = getContainer().getUserProfileItem(username);

        if(userProfileItems == null || userProfileItems.isEmpty())
        {
            return null;
        }

        logger.debug("profiles: {}", JsonUtil.toJsonString(userProfileItems, true));
        return unprotectPassword(userProfileItems);
    }

    /**
     * Same null-on-empty and in-place decryption rules as getUserProfiles, applied to profiles the
     * container reports as remembered.
     */
    public List<UserProfile> getRememberedUserProfiles()
    {
        List<UserProfile> userProfileItems = getContainer().getRememberedUserProfiles();

        if(userProfileItems == null || userProfileItems.isEmpty())
        {
            return null;
        }

        logger.debug("profiles:{}", userProfileItems);
        return unprotectPassword(userProfileItems);
    }

    /**
     * Same as getRememberedUserProfiles but for the container's auto-login profiles.
     */
    public List<UserProfile> getAutoLoginUserProfile()
    {
        List<UserProfile> userProfileItems = getContainer().getAutoLoginUserProfile();

        if(userProfileItems == null || userProfileItems.isEmpty())
        {
            return null;
        }

        logger.debug("profiles:{}", userProfileItems);
        return unprotectPassword(userProfileItems);
    }

    public boolean clearAutoLogin()
    {
        return getContainer().clearAutoLogin();
    }

    public Certificate getCertificate(String username)
    {
        return getContainer().getCertificate(username);
    }

    public boolean saveCertificate(Certificate certificate)
    {
        return getContainer().saveCertificate(certificate);
    }

    public boolean clearCertificates()
    {
        return getContainer().clearUserCertificates();
    }

    /**
     * Stores the login type under one fixed cache key, so each save replaces the previous value.
     * Empty input is refused with false.
     */
    public boolean saveLoginType(String loginType)
    {
        logger.debug("debugSaveLoginType:{}", loginType);

        if(StringUtil.isNullOrEmpty(loginType))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getLoginTypeCacheKey();
        Cache.getInstance().put(key, loginType);

        return true;
    }

    public String getLoginType()
    {
        String key = CacheKeyFactory.getLoginTypeCacheKey();
        return Cache.getInstance().get(key, String.class);
    }

    /**
     * Unlike the other remove methods, returns the cache's own result instead of a constant true.
     */
    public boolean removeLoginType()
    {
        String key = CacheKeyFactory.getLoginTypeCacheKey();
        return Cache.getInstance().remove(key);
    }

    /**
     * One username is kept per provider, since the key is built from the provider string alone.
     */
    public boolean saveOAuthUsername(String username, String provider)
    {
        if(StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(provider))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getOAuthUsernameCacheKey(provider);
        Cache.getInstance().put(key, username);

        return true;
    }

    public String getOAuthUsername(String provider)
    {
        String key = CacheKeyFactory.getOAuthUsernameCacheKey(provider);
        return Cache.getInstance().get(key, String.class);
    }

    public boolean removeOAuthUsername(String provider)
    {
        String key = CacheKeyFactory.getOAuthUsernameCacheKey(provider);
        Cache.getInstance().remove(key);

        return true;
    }

    /**
     * The token is encrypted against the username before storing, so getOAuthToken needs the same
     * username and provider to find and decrypt it.
     */
    public boolean saveOAuthToken(String token, String username, String provider)
    {
        if(StringUtil.isNullOrEmpty(token) || StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(provider))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getOAuthTokenCacheKey(username, provider);
        // Encryption failure gives null, which is then put into the cache under the key.
        token = encrypt(token, username, true);

        Cache.getInstance().put(key, token);

        return true;
    }

    /**
     * A missing entry gives null, because encrypt returns null for an empty value.
     */
    public String getOAuthToken(String username, String provider)
    {
        String key = CacheKeyFactory.getOAuthTokenCacheKey(username, provider);
        return encrypt(Cache.getInstance().get(key, String.class), username, false);
    }

    public boolean removeOAuthToken(String username, String provider)
    {
        String key = CacheKeyFactory.getOAuthTokenCacheKey(username, provider);
        Cache.getInstance().remove(key);

        return true;
    }

    /**
     * The expiry is stored as its decimal string form and parsed back by getOAuthTokenExpiryDate.
     */
    public boolean saveOAuthTokenExpiryDate(long expiryDate, String username, String provider)
    {
        if(StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(provider))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getOAuthExpiryDateCacheKey(username, provider);
        Cache.getInstance().put(key, StringUtil.getString(expiryDate));

        return true;
    }

    /**
     * A missing entry reaches Long.parseLong as null and throws, so both missing and malformed
     * values log a warning and return 0.
     */
    public long getOAuthTokenExpiryDate(String username, String provider)
    {
        String key = CacheKeyFactory.getOAuthExpiryDateCacheKey(username, provider);
        String expiryDateStr = Cache.getInstance().get(key, String.class);

        try
        {
            return Long.parseLong(expiryDateStr);
        }
        catch(Exception ex)
        {
            logger.warn("Invalid expiry date: {}", expiryDateStr);
            return 0;
        }
    }

    public boolean removeOAuthTokenExpiryDate(String username, String provider)
    {
        String key = CacheKeyFactory.getOAuthExpiryDateCacheKey(username, provider);
        Cache.getInstance().remove(key);

        return true;
    }

    public boolean saveOAuthRefreshToken(String token, String username, String provider)
    {
        if(StringUtil.isNullOrEmpty(token) || StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(provider))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getOAuthRefreshTokenCacheKey(username, provider);
        token = encrypt(token, username, true);

        Cache.getInstance().put(key, token);

        return true;
    }

    public String getOAuthRefreshToken(String username, String provider)
    {
        String key = CacheKeyFactory.getOAuthRefreshTokenCacheKey(username, provider);
        return encrypt(Cache.getInstance().get(key, String.class), username, false);
    }

    public boolean removeOAuthRefreshToken(String username, String provider)
    {
        String key = CacheKeyFactory.getOAuthRefreshTokenCacheKey(username, provider);
        Cache.getInstance().remove(key);

        return true;
    }

    /**
     * Encrypt mode turns the string's default-charset bytes into hex ciphertext; decrypt mode
     * reads the hex back to bytes and rebuilds the string. An empty username or value, or any
     * exception, gives null.
     */
    public String encrypt(String value, String username, boolean encrypt)
    {
        String machinePassword = HardwareUtil.GetMachinePassword();

        logger.debug("username:{}", username);
        logger.debug("encrypt:{}", encrypt);

        if(StringUtil.isNullOrEmpty(username) || StringUtil.isNullOrEmpty(value))
        {
            return null;
        }

        String _value = null;

        try
        {
            byte[] _aValue = encrypt(encrypt ? value.getBytes() : StringUtil.getByteArray(value), username, encrypt);
            _value = encrypt ? StringUtil.getHexString(_aValue) : new String(_aValue);
        }
        catch(Exception ex)
        {
            logger.warn("unable to encrpyt token", ex);
            _value = null;
        }

        return _value;
    }

    /**
     * Runs strongPbe with the machine password and the username. The same pair must be used in
     * both directions, and empty input or a crypto failure gives null.
     */
    public byte[] encrypt(byte[] aValue, String username, boolean encrypt)
    {
        String machinePassword = HardwareUtil.GetMachinePassword();

        logger.debug("username:{}", username);
        logger.debug("encrypt:{}", encrypt);

        if(StringUtil.isNullOrEmpty(username) || aValue == null || aValue.length <= 0)
        {
            return null;
        }

        byte[] _aValue = null;

        try
        {
            _aValue = CryptoEngine.getInstance().strongPbe(aValue, machinePassword, username, encrypt);
        }
        catch(CryptoEngine.CryptoEngineException ex)
        {
            logger.warn("unable to encrpyt token", ex);
            _aValue = null;
        }

        return _aValue;
    }

    /**
     * A null wrapper, or one missing a gateway code or system id, deletes any stored token instead
     * of saving.
     */
    public void setCmpToken(CmpTokenWrapper token)
    {
        logger.debug("Setting token for gateway: {}", token == null ? null : token.getGatewayCode());

        String key = CacheKeyFactory.getCmpTokenCacheKey();

        if(
            token == null
            || StringUtil.isNullOrEmpty(token.getGatewayCode())
            || StringUtil.isNullOrEmpty(token.getSystemId())
        )
        {
            logger.debug("Token wrapper is null or doesn't contain enough parameters. Removing.");
            Cache.getInstance().remove(key);
            return;
        }

        // Encrypts the wrapper's token field in place against its user id, so the caller's object
        // holds ciphertext afterwards. An empty user id or token leaves the field null.
        token.setToken(encrypt(token.getToken(), token.getUserId(), true));
        Cache.getInstance().put(key, token);

        logger.debug("Token saved");
    }

    /**
     * Decrypts the token field of the wrapper taken from the cache using its user id. Returns null
     * when nothing is stored.
     */
    public CmpTokenWrapper getCmpToken()
    {
        String key = CacheKeyFactory.getCmpTokenCacheKey();
        CmpTokenWrapper token = Cache.getInstance().get(key, CmpTokenWrapper.class);

        if(token != null)
        {
            token.setToken(encrypt(token.getToken(), token.getUserId(), false));
        }

        return token;
    }

    /**
     * Only checks that the key exists; it neither reads nor decrypts the token.
     */
    public boolean hasCmpToken()
    {
        String key = CacheKeyFactory.getCmpTokenCacheKey();
        return Cache.getInstance().exists(key);
    }

    public boolean saveOAuthProvider(String provider)
    {
        logger.debug("debugSaveOAuthProvider:{}", provider);

        if(StringUtil.isNullOrEmpty(provider))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getOAuthProviderCacheKey();
        Cache.getInstance().put(key, provider);

        return true;
    }

    public String getOAuthProvider()
    {
        String key = CacheKeyFactory.getOAuthProviderCacheKey();
        return Cache.getInstance().get(key, String.class);
    }

    /**
     * Returns 0 for an empty username, a missing entry, a non-numeric value or a negative number.
     * Only values of 0 and up are returned as stored.
     */
    public int getServiceCounter(String username)
    {
        if(TextUtil.isEmpty(username))
        {
            return 0;
        }

        String key = CacheKeyFactory.getServiceCounterCacheKey(username);
        String counterStr = Cache.getInstance().get(key, String.class);

        if(counterStr == null)
        {
            return 0;
        }

        try
        {
            int counter = Integer.parseInt(counterStr);
            logger.debug("Has cloak counter: {}", counter);

            if(counter >= 0)
            {
                return counter;
            }

            logger.warn("No cloak counter found for user={}", username);
            return 0;
        }
        catch(Exception ex)
        {
            logger.warn("Invalid cloak counter: {}", counterStr);
            return 0;
        }
    }

    /**
     * Reads the last count date and the current counter, resets the counter when the month has
     * changed, then adds one and stores it. It does not update the last count date; the reset
     * check compares against whatever saveLastCountDate last stored.
     */
    public void addServiceCounter(String username)
    {
        if(TextUtil.isEmpty(username))
        {
            return;
        }

        SettingsManager settingsMgr = SettingsManager.getInstance();

        // getLastCountDate returns 0 when nothing is stored, which becomes the 1970 epoch date. A
        // first count therefore always looks like a new month and starts from 1.
        Date lastCountDate = new Date(settingsMgr.getLastCountDate(username));
        Date today = new Date();

        int counter = settingsMgr.getServiceCounter(username);

        // Always true here, because lastCountDate is built with new Date just above.
        if(lastCountDate != null)
        {
            // check if it is the same month of the same year
            Calendar c_today = Calendar.getInstance();
            Calendar c_last_date = Calendar.getInstance();

            c_today.setTime(today);
            c_last_date.setTime(lastCountDate);

            // Both dates are read in the default time zone. For example, a last count in March
            // with a counter of 5 and a call in April resets to 0, so 1 is stored. A second call
            // in March stores 6.
            boolean sameMonthYear = c_today.get(Calendar.YEAR) == c_last_date.get(Calendar.YEAR) && c_today.get(Calendar.MONTH) == c_last_date.get(Calendar.MONTH);

            // we need to reset the counter
            if(!sameMonthYear)
            {
                counter = 0;
            }
        }

        counter++; // increase the counter

        String key = CacheKeyFactory.getServiceCounterCacheKey(username);

        Cache.getInstance().put(key, StringUtil.getString(counter));

        logger.info("Saved cloak counter: user={}, count={}", username, counter);
    }

    public boolean removeServiceCounter(String username)
    {
        if(TextUtil.isEmpty(username))
        {
            return false;
        }

        String key = CacheKeyFactory.getServiceCounterCacheKey(username);
        Cache.getInstance().remove(key);

        return true;
    }

    /**
     * Stores the value as its decimal string form, normally epoch milliseconds as read back by
     * addServiceCounter.
     */
    public boolean saveLastCountDate(long value, String username)
    {
        if(StringUtil.isNullOrEmpty(username))
        {
            logger.debug("Invalid inputs");
            return false;
        }

        String key = CacheKeyFactory.getLastCountDateCacheKey(username);
        Cache.getInstance().put(key, StringUtil.getString(value));

        return true;
    }

    /**
     * Returns 0 for a missing or unparsable entry, which addServiceCounter treats as the 1970
     * epoch.
     */
    public long getLastCountDate(String username)
    {
        String key = CacheKeyFactory.getLastCountDateCacheKey(username);
        String strVal = Cache.getInstance().get(key, String.class);

        if(strVal == null)
        {
            return 0;
        }

        try
        {
            return Long.parseLong(strVal);
        }
        catch(Exception ex)
        {
            logger.warn("Invalid last count date: {}", strVal);
            return 0;
        }
    }

    /**
     * Always returns true, whether or not an entry existed.
     */
    public boolean removeLastCountDate(String username)
    {
        String key = CacheKeyFactory.getLastCountDateCacheKey(username);
        Cache.getInstance().remove(key);

        return true;
    }
}
