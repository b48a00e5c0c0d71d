/*
 * Keeps the proxy's local settings in a database file whose path comes from the core settings
 * manager: key/value config items (endpoint ID, API config), certificates stored as JSON, and user
 * profiles. Each public method either builds SQL text or calls the config-item helpers inherited
 * from EntityContainer, whose executeQuery and executeUpdate run the statements. Profiles are
 * keyed by Username and certificates by CertId, and each save deletes matching rows before
 * inserting the new one. Lookups return null or false on bad input or failure, not throwing.
 */
package com.belvivik.coreproxy.ws.proxy.entity;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.settings.CoreSettingsManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The container for storing settings.<br/>
 * The following table describes the design of database tables:<br/>
 * <table border="1" width="100%">
 *   <tr><th colspan="4" align="left">SettingContainer</th></tr>
 *   <tr><th align="left">Name</th><th align="left">Column Name</th><th align="left">Column Type</th><th align="left">Description</th></tr>
 *   <tr><td>UserProfile</td><td>ID</td><td>INT</td><td>Primary Key auto-increment</td></tr> 
 *   <tr><td></td><td>Username</td><td>VARCHAR(256)</td><td>Username</td></tr> 
 *   <tr><td></td><td>DisplayName</td><td>VARCHAR(256)</td><td>Display name for user</td></tr> 
 *   <tr><td></td><td>Password</td><td>VARCHAR(256)</td><td>User password</td></tr> 
 *   <tr><td></td><td>RememberPassword</td><td>TINYINT</td><td>If set to 1, application stores the password. Otherwise, don't remember password</td></tr> 
 *   <tr><td></td><td>Automatic</td><td>TINYINT</td><td>If set to 1, application logon this user automatically</td></tr> 
 *   <tr><td></td><td>UserType</td><td>VARCHAR(50)</td><td>User Type</td></tr> 
 *   <tr><td></td><td>Language</td><td>VARCHAR(50)</td><td>User-preferred language</td></tr> 
 *   <tr><td></td><td>Theme</td><td>VARCHAR(50)</td><td>User-preferred theme</td></tr> 
 * </table>
 */
public class SettingsContainer extends EntityContainer {
	private static final Logger logger = 
			LogManager.getLogger(SettingsContainer.class);

	/**
	 * Both DDL strings use IF NOT EXISTS, so running initTables again on a database that already
	 * has these tables leaves the tables and their rows untouched.
	 */
	private static String CREATE_USER_PROFILES = 
			  "CREATE TABLE IF NOT EXISTS `UserProfile` (" 
			+ " `ID` integer not null primary key autoincrement,  "
			+ " `Username` varchar(256) not null,  "
			+ " `DisplayName` varchar(256) null,  "
			+ " `Password` varchar(256) null,  "
			+ " `RememberPassword` tinyint not null,  "
			+ " `Automatic` tinyint not null,  "
			+ " `UserType` varchar(50) not null,  "
			+ " `Language` varchar(50) null,  "
			+ " `Theme` varchar(50) null"
			+ "); ";
	
	private static String CREATE_CERTIFICATES = 
			"CREATE TABLE IF NOT EXISTS `Certificate` ("
			+ " `ID` integer not null primary key autoincrement,  "
			+ " `CertId` varchar(256) not null,  "
			+ " `Certificate` text not null"
			+ ");";
	
	public SettingsContainer() {
		// The database location comes from the CoreSettingsManager singleton at construction time.
		super(CoreSettingsManager.getInstance().getSettingsDbPath());
	}

	@Override
	public boolean initTables() {
		// Certificate DDL is passed before UserProfile DDL; a false result from either makes the
		// whole initialisation report failure.
		boolean ret = executeUpdate(CREATE_CERTIFICATES,CREATE_USER_PROFILES);
		if (!ret) {
			logger.warn("Failed to initialize settings db.");
		}
		return ret;
	}

	@Override
	public boolean upgradeTables(int currentVersion) {
		// Reports success for any currentVersion without issuing statements, so the schema stays
		// as initTables created it.
		return true;
	}

	public String getEndpointId() {
		String endpointId = this.getConfigItem("endpointId");
		logger.trace("Has endpoint ID: {}",endpointId);
		return endpointId;
	}
	public void setEndpointId(String endpointId) {
		// An empty or null ID removes the stored item; a non-empty value that fails isUuid leaves
		// the stored item unchanged.
		if (StringUtil.isNullOrEmpty(endpointId)) {
			this.removeConfigItem("endpointId");
		} else if (StringUtil.isUuid(endpointId)) {
			this.setConfigItem("endpointId", endpointId);
		}
	}
	
	public String getApiConfig() {
		return this.getConfigItem("apiConfig");
	}
	public void setApiConfig(String apiConfig) {
		if (StringUtil.isNullOrEmpty(apiConfig)) {
			this.removeConfigItem("apiConfig");
		} else {
			this.setConfigItem("apiConfig", apiConfig);
		}
	}
	
	public Certificate getCertificate(String certId) {
		Certificate cert = null;
		// Null is returned in three cases: an empty ID, no matching row, or any exception while
		// querying or parsing the JSON.
		if (StringUtil.isNullOrEmpty(certId)) {
			logger.warn("Certificate ID cannot be null/empty.");
			return null;
		}
		try {
			String sql = "select * from Certificate where CertId = '"+escapeSql(certId)+"';";
			List<Map<String,Object>> certs = this.executeQuery(sql);
			// Only the first matching row is read if several share the same CertId.
			if (certs.size()>0) {
				String jsonCert = (String)certs.get(0).get("Certificate");
				cert = JsonUtil.forJsonString(jsonCert, Certificate.class);
			} else {
				logger.info("Certificate with id {} doesn't exist.", certId);
			}
		} catch (Exception e) {
			logger.warn("Failed to get cert.", e);
		}
		
		return cert;
	}
	
	public boolean saveCertificate(Certificate cert) {
		if (cert==null || StringUtil.isNullOrEmpty(cert.getId())) {
			logger.warn("Certificate cannot be null and its ID cannot be null/empty");
			return false;
		}
		// The passphrase is cleared before serialisation so the stored JSON never contains it,
		// then restored so the caller's object is unchanged after the call.
		String oldPass = cert.getPassphrase();
		cert.setPassphrase(null);
		
		boolean result;
		// Deleting by CertId before inserting makes this a replace: after a save there is one row
		// per CertId, holding the latest JSON.
		result = executeUpdate(
					"delete from Certificate where CertId='"+escapeSql(cert.getId())+"'",
					"insert into Certificate (CertId, Certificate) values "
						+"('"+escapeSql(cert.getId())+"', "
						+"'"+escapeSql(JsonUtil.toJsonString(cert))+"');"
				);
		cert.setPassphrase(oldPass);
		return result;
	}
	
	/**
	 * Maps one result row to a UserProfile by column name; RememberPassword and Automatic are read
	 * as integers, the rest as strings.
	 */
	private UserProfile getUserProfile(Map<String,Object> raw) {
		UserProfile profile;
		if (raw == null) {
			return null;
		}
		profile = new UserProfile();
		profile.setUsername(
				this.getStringColumn(raw, "Username")
			);
		profile.setDisplayName(this.getStringColumn(raw, "DisplayName"));
		profile.setPassword(
				this.getStringColumn(raw, "Password")
			);
		profile.setRememberPassword(
				this.getIntegerColumn(raw, "RememberPassword")
			);
		profile.setAutomatic(
				this.getIntegerColumn(raw, "Automatic")
			);
		profile.setUserType(
				this.getStringColumn(raw, "UserType")
			);
		profile.setLanguage(
				this.getStringColumn(raw, "Language")
			);
		profile.setTheme(
				this.getStringColumn(raw, "Theme")
			);
		return profile;
	}
	
	/**
	 * Rows that map to null are skipped, so the result can be shorter than the input; an empty row
	 * list gives an empty list, not null.
	 */
	private List<UserProfile> getUserProfiles(List<Map<String,Object>> raws) {
		List<UserProfile> profiles;
		UserProfile profile;
		if (raws == null) {
			return null;
		}
		profiles = new LinkedList<UserProfile>();
		for (Map<String,Object> raw: raws) {
			profile = this.getUserProfile(raw);
			if (profile != null) {
				profiles.add(profile);
			}
		}
		return profiles;
	}
	
	/**
	 * Shared by all profile lookups: returns null for an empty query or a failed query, and
	 * otherwise a possibly empty list.
	 */
	private List<UserProfile> queryUserProfiles(String sql) {
		List<Map<String,Object>> raw;
		if (StringUtil.isNullOrEmpty(sql)) {
			logger.warn("User Profile SQL query cannot be null/empty");
			return null;
		}
		try {
			raw = executeQuery(sql);
			return getUserProfiles(raw);
		} catch (Exception e) {
			logger.warn("Failed to retrieve user profile for query={}.",sql, e);
			return null;
		}
	}

	public List <UserProfile> getUserProfileItem(String userName) {
		if (StringUtil.isNullOrEmpty(userName)) {
			logger.warn("User Profile item username must not be null/empty");
			return null;
		}
		// The name is wrapped in % wildcards, so this is a substring match, e.g. "ann" also
		// returns the profile "joanna", and several profiles can come back.
		return queryUserProfiles("select * from UserProfile where Username like '%"
				+escapeSql(userName)+"%';");
	}
	
	public List<UserProfile> getRememberedUserProfiles() {
		return queryUserProfiles("select * from UserProfile where RememberPassword = 1;");
	}
	
	public List<UserProfile> getAutoLoginUserProfile() {
		return queryUserProfiles("select * from UserProfile where Automatic = 1;");
	}

	public boolean setUserProfileItem(UserProfile userProfile) {
		if (userProfile == null) {
			logger.warn("Userprofile must not be null/empty");
			return false;
		}
		logger.debug("bf execute update user profile. username:{}", 
				userProfile.getUsername());
		// Delete-then-insert keyed on Username replaces any earlier profile with that name.
		// RememberPassword and Automatic are concatenated as-is because they are numeric, so they
		// are not passed through escapeSql.
		return executeUpdate(
				"delete from UserProfile where Username='"+escapeSql(userProfile.getUsername())+"'",
				"insert into UserProfile (Username, DisplayName, Password, RememberPassword, Automatic, UserType, Language, Theme) values "
					+"('"+escapeSql(userProfile.getUsername())+"', "
					+"'"+escapeSql(userProfile.getDisplayName())+"', "
					+"'"+escapeSql(userProfile.getPassword())+"', "
					+"'"+userProfile.getRememberPassword()+"', "
					+"'"+userProfile.getAutomatic()+"', "
					+"'"+escapeSql(userProfile.getUserType())+"', "
					+"'"+escapeSql(userProfile.getLanguage())+"', "
					+"'"+escapeSql(userProfile.getTheme())+"');");
	}
	
	public boolean removeUserProfileItem(UserProfile userProfile) {
		if (userProfile==null) {
			logger.warn("User profile must not be null/empty");
			return false;
		}
		// Delegates to removeUserProfile, so a profile with an empty username is rejected there.
		return removeUserProfile(userProfile.getUsername());
	}
	
	public boolean removeUserProfile(String username){
		if (StringUtil.isNullOrEmpty(username)) {
			logger.warn("Username cannot be empty.");
			return false;
		}
		return executeUpdate("delete from UserProfile where Username='"
				+escapeSql(username)+"'");	
	}
	
	public boolean clearAutoLogin() {
		// Turns off automatic logon for every profile at once, leaving all other columns as they
		// are.
		return executeUpdate("update UserProfile set Automatic = 0 where Automatic = 1;");
	}
	
	/**
	 * Removes every profile row but leaves the table and the certificate rows in place.
	 */
	public boolean clearUserProfiles() {
		return executeUpdate("delete from UserProfile;");
	}
	
	/**
	 * Empties the Certificate table only; config items and user profiles are not affected.
	 */
	public boolean clearUserCertificates() {
		return executeUpdate("delete from Certificate;");
	}
}
