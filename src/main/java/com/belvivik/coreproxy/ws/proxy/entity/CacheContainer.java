/*
 * Stores key-to-path cache entries in a SQLite KeyPath table, using the base container's
 * connection and SQL helpers. Writes go through executeUpdate, and reads go through executeQuery,
 * whose row maps the private getKeyPath and getKeyPaths pair turns into KeyPath objects. Lookups
 * match by exact key, by key prefix or by exact path. initTables creates the table, while
 * upgradeTables and clearData drop and rebuild it, so both discard every cached entry.
 */
package com.belvivik.coreproxy.ws.proxy.entity;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.proxy.settings.CoreSettingsManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The container for caching key paths.<br/>
 * The following table describes the design of database tables:<br/>
 * <table border="1" width="100%">
 *   <tr><th colspan="4" align="left">CacheContainer</th></tr>
 *   <tr><th align="left">Name</th><th align="left">Column Name</th><th align="left">Column Type</th><th align="left">Description</th></tr>
 *   <tr><td>KeyPath</td><td>ID</td><td>INT</td><td>Primary Key auto-increment</td></tr> 
 *   <tr><td></td><td>Key</td><td>CHAR(32)</td><td>Key used to retrieve the cache</td></tr> 
 *   <tr><td></td><td>Path</td><td>TEXT</td><td>Key path cache</td></tr> 
 *   <tr><td></td><td>Modified</td><td>TIMESTAMP</td><td>Timestamp this operation was done</td></tr> 
 * </table>
 */
public class CacheContainer extends EntityContainer {
	private static final Logger logger = 
			LogManager.getLogger(CacheContainer.class);
	
	/**
	 * Shared by initTables, upgradeTables and clearData, so the table is always rebuilt with these
	 * columns. Key has no unique constraint, so one row per key depends on createKeyPathItem
	 * deleting before it inserts.
	 */
	private static String CREATE_KEY_PATHS = 
			  "CREATE TABLE IF NOT EXISTS `KeyPath` ("
			+ " `ID` integer not null primary key autoincrement,  "
			+ " `Key` char(32) not null,  "
			+ " `Path` text not null,  "
			+ " `Modified` timestamp null"
			+ ");";
	
	private static String CLEAR_KEY_PATHS = 
			"DROP TABLE IF EXISTS `KeyPath`;";
	
	public CacheContainer() {
		super(CoreSettingsManager.getInstance().getCacheDbPath());
	}
	
	@Override
	public boolean initTables() {
		boolean ret = executeUpdate(CREATE_KEY_PATHS);
		if (!ret) {
			logger.warn("Failed to initialize cache db.");
		}
		return ret;
	}

	@Override
	public boolean upgradeTables(int currentVersion) {
		// This runs whenever the stored version is below the current one, including a fresh
		// database where getVersion gives -1. Because the table is dropped first, every existing
		// entry is lost on upgrade.
		boolean ret = executeUpdate(CLEAR_KEY_PATHS,CREATE_KEY_PATHS);
		if (!ret) {
			logger.warn("Failed to upgrade cache db.");
		}
		return true;
	}
	
	/**
	 * Replaces any entry for the key and returns a KeyPath with the key, path and timestamp that
	 * were written. A null or empty key or path returns null without touching the table.
	 */
	public KeyPath createKeyPathItem(String key, String path) {
		if (StringUtil.isNullOrEmpty(key) ||
				StringUtil.isNullOrEmpty(path)) {
			logger.warn("key or path must not be null/empty");
			return null;
		}
		KeyPath kPath = new KeyPath();
		try {
			logger.debug("bf execute update keyPath. key:{} path:{}", key, path);
			Date modified = new Date();
			// This pattern must match the one getDateColumn parses, otherwise Modified reads back
			// as null.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			String sModified = format.format(modified);
			// Both statements run in order in one call. The delete comes first so the key keeps at
			// most one row.
			executeUpdate(
					"delete from KeyPath where Key='" + escapeSql(key) + "'",
					"insert into KeyPath (Key, Path, Modified) values ('"+ escapeSql(key) + "', '" + escapeSql(path)
						+ "', '" + sModified + "');");
			kPath.setKey(key);
			kPath.setPath(path);
			kPath.setModified(modified);
			return kPath;
		} catch (Exception e) {
			logger.warn("Failed to set key path item. key:{}, path:{}", key, path,
					e);
			return null;
		}
	}
	
	public boolean removeKeyPathUsingKey(String key) {
		boolean result;
		if (StringUtil.isNullOrEmpty(key)) {
			logger.warn("key must not be null/empty");
			return false;
		}
		try {
			result = executeUpdate("delete from KeyPath where Key='" + escapeSql(key) + "'");
		} catch (Exception e) {
			result = false;
			logger.warn("Failed to remove keyPath item. key:{}", key,
					e);
		}
		return result;
	}
	
	/**
	 * Each path gets its own executeUpdate call, so a failure on one path does not stop the rest.
	 * The returned value reflects only the last path: for paths a and b, where a fails and b
	 * succeeds, the result is true.
	 */
	public boolean removeKeyPathUsingPaths(String...paths) {
		boolean result;
		if (paths == null || paths.length == 0) {
			logger.warn("paths must not be null/empty");
			return false;
		}
		result = true;
		for (String path: paths) {
			try {
				result = executeUpdate("delete from KeyPath where Path='" + escapeSql(path) + "'");
			} catch (Exception e) {
				result = false;
				logger.warn("Failed to remove keyPath item. Path:{}", path,
						e);
			}
		}
		return result;
	}
	
	public boolean deleteKeyPath(KeyPath keyPath) {
		boolean result;
		if (keyPath == null || StringUtil.isNullOrEmpty(keyPath.getKey())) {
			logger.warn("keypath or key value must not be null");
			return false;
		}
		try {
			result = executeUpdate("delete from KeyPath where Key='" 
							+ escapeSql(keyPath.getKey()) + "'");
		} catch (Exception e) {
			result = false;
			logger.warn("Failed to remove keyPath item. key:{}", 
					keyPath.getKey(), e);
		}
		return result;
	}
	
	/**
	 * Keys must start with the prefix and also end with .list, so prefix cache/a matches
	 * cache/a/x.list but not cache/a/x. Only quotes are escaped, so % or _ in the prefix still act
	 * as LIKE wildcards. The result is null for an empty prefix or a failed query, and an empty
	 * list when nothing matches.
	 */
	public List<KeyPath> getKeysToBeRemoved(String prefix) {
		List<Map<String,Object>> raw = null;
		List<KeyPath> keys = null;
		if (StringUtil.isNullOrEmpty(prefix)) {
			logger.warn("key must not be null/empty");
			return null;
		}
		try {
			raw = executeQuery("select * from KeyPath where Key like '" + escapeSql(prefix) + "%' and Key like '%.list';");
			keys = getKeyPaths(raw);
		} catch (Exception e) {
			logger.warn("Failed to retrieve path from KeyPath. key:{}", prefix, e);
		}
		return keys;
	}
	
	/**
	 * Reads the map keys that select * produces for the KeyPath columns. A missing or unparsable
	 * value becomes 0 or null through the base-class column helpers.
	 */
	private KeyPath getKeyPath(Map<String,Object> raw) {
		KeyPath keyPath;
		if (raw == null) return null;
		keyPath = new KeyPath();
		keyPath.setId(this.getIntegerColumn(raw, "ID"));
		keyPath.setKey(this.getStringColumn(raw, "Key"));
		keyPath.setPath(this.getStringColumn(raw, "Path"));
		keyPath.setModified(this.getDateColumn(raw, "Modified"));
		return keyPath;
	}
	
	/**
	 * Keeps row order and skips null rows. A null input, which executeQuery returns on failure,
	 * gives null rather than an empty list.
	 */
	private List<KeyPath> getKeyPaths(List<Map<String,Object>> raws) {
		List<KeyPath> keyPaths;
		KeyPath keyPath;
		if (raws == null) return null;
		keyPaths = new LinkedList<KeyPath>();
		for (Map<String,Object> raw: raws) {
			keyPath = this.getKeyPath(raw);
			if (keyPath != null) {
				keyPaths.add(keyPath);
			}
		}
		return keyPaths;
	}
	
	/**
	 * Several keys may share a path, so the entry ListUtil.firstOf picks depends on the order in
	 * which the database returns rows.
	 */
	public KeyPath getKeyPathUsingPath(String path) {
		List<Map<String,Object>> raw = null;
		List<KeyPath> keyPaths = null;
		if (StringUtil.isNullOrEmpty(path)) {
			logger.warn("path must not be null/empty");
			return null;
		}
		try {
			raw = executeQuery("select * from KeyPath where Path = '" 
					+ escapeSql(path) + "';");
			keyPaths = getKeyPaths(raw);
			return ListUtil.firstOf(keyPaths);
		} catch (Exception e) {
			logger.warn("Failed to retrieve path from KeyPath. Path:{}", path, e);
			return null;
		}
	}
	
	/**
	 * Returns every row for the exact key; createKeyPathItem keeps this to at most one, but the
	 * schema does not enforce it. The result is null for an empty key or a failed query.
	 */
	public List<KeyPath> getKeyPath(String key) {
		List<Map<String,Object>> raw = null;
		List<KeyPath> keyPaths = null;
		if (StringUtil.isNullOrEmpty(key)) {
			logger.warn("key must not be null/empty");
			return null;
		}
		try {
			raw = executeQuery("select * from KeyPath where Key = '" + escapeSql(key) + "';");
			keyPaths = getKeyPaths(raw);
		} catch (Exception e) {
			logger.warn("Failed to retrieve path from KeyPath. key:{}", key, e);
		}
		return keyPaths;
	}
	
	/**
	 * Prefix match only: user matches user, user1 and user.list. Unlike getKeysToBeRemoved, no
	 * suffix filter is applied.
	 */
	public List<KeyPath> getKeyPaths(String prefix) {
		List<Map<String,Object>> raw = null;
		List<KeyPath> keyPaths = null;
		if (StringUtil.isNullOrEmpty(prefix)) {
			logger.warn("key must not be null/empty");
			return null;
		}
		try {
			raw = executeQuery("select * from KeyPath where Key like '" + escapeSql(prefix) + "%';");
			keyPaths = getKeyPaths(raw);
		} catch (Exception e) {
			logger.warn("Failed to retrieve paths from KeyPath. keyPrefix:{}", prefix, e);
		}
		return keyPaths;
	}
	
	/**
	 * Deletes every cache entry but keeps the Version config item, which lives in ConfigItem. If
	 * either statement fails it returns false, and the table may then be missing.
	 */
	public boolean clearData() {
		boolean isOk = executeUpdate(CLEAR_KEY_PATHS, CREATE_KEY_PATHS);
		return isOk;
	}
}
