/*
 * Base for SQLite-backed containers: it holds one JDBC connection to the file at path, guarded by
 * connectionLock, and gives subclasses executeUpdate, executeQuery and column-conversion helpers.
 * init loads the driver, creates the shared ConfigItem name/value table and runs the subclass's
 * initTables. It then compares the stored Version item with currentVersion and calls upgradeTables
 * when the stored version is behind. Queries return rows as maps keyed by column name, which
 * subclasses turn into entities with the get*Column helpers.
 */
package com.belvivik.coreproxy.ws.proxy.entity;

import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for data container.
 */
public abstract class EntityContainer {
	private static final Logger logger = 
			LogManager.getLogger(EntityContainer.class);
	
	protected String path;
	/**
	 * getConnection reopens this whenever it is null or closed. executeUpdate always closes it,
	 * and executeQuery closes it on success, so most calls open a fresh connection.
	 */
	private Connection connection = null;
	private Object connectionLock = new Object();
	/**
	 * The target schema version, compared in init; setCurrentVersion only has an effect if it is
	 * called before init.
	 */
	protected int currentVersion = 1;
	protected boolean initialized = false;
	
	private static String CREATE_CONFIG_ITEMS = 
			  "CREATE TABLE IF NOT EXISTS `ConfigItem` ("
			+ " `ID` integer not null primary key autoincrement,  "
			+ " `Name` varchar(50) not null,  "
			+ " `Value` varchar(50) not null"
			+ ");";
	
	/**
	 * A null or empty path becomes the literal "memory", which getConnection appends to the
	 * jdbc:sqlite: URL.
	 */
	public EntityContainer(String path) {
		if (StringUtil.isNullOrEmpty(path)) {
			this.path = "memory";
		} else {
			this.path = path;
		}
	}
	
	/**
	 * Doubles single quotes so the value can be embedded in an SQL string literal.
	 */
	protected static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * ConfigItem must exist before getVersion can read it. On a fresh database there is no Version
	 * row, so getVersion gives -1. That is below the default 1, so upgradeTables(-1) runs and
	 * Version is then stored as 1. A failure in initTables is only logged. initialized is set only
	 * on success, so a failed init can be retried.
	 */
	public boolean init() {
		try {
			Class.forName("org.sqlite.JDBC");
		} catch(ClassNotFoundException e) {
			logger.warn("sqlite jdbc driver not available.");
			return false;
		}
		if (this.executeUpdate(CREATE_CONFIG_ITEMS)) {
			if (!initTables()) {
				logger.warn("Failed to initialize database tables.");
			}
			int version = getVersion(), currentVersion = this.getCurrentVersion();
			if (version < currentVersion) {
				if (upgradeTables(version)) {
					this.setVersion(this.getCurrentVersion());
				} else {
					logger.warn("Failed to upgrade container from {} to {}",
							version, currentVersion);
					return false;
				}
			}
			this.initialized = true;
			return true;
		} else {
			logger.warn("Unable to create ConfigItem table on db {}", this.path);
		}
		return false;
	}
	
	/**
	 * A missing row or a failed query gives -1, an empty value gives 0 and non-numeric text gives
	 * -1; a stored "3" gives 3.
	 */
	public int getVersion() {
		String version = this.getConfigItem("Version");
		if (version == null) return -1;
		if (version.isEmpty()) return 0;
		try {
			return Integer.parseInt(version);
		} catch(Exception e) {
			logger.warn("Version is not an integer");
			return -1;
		}
	}
	
	public boolean setVersion(int version) {
		if (version <= 0) {
			logger.warn("Version must be a positive integer.");
			return false;
		}
		return setConfigItem("Version",Integer.toString(version));
	}

	public String getConfigItem(String name) {
		String value=null;
		List<Map<String,Object>> rows = null;
		if (StringUtil.isNullOrEmpty(name)) {
			logger.warn("Config item name must not be null/empty");
			return null;
		}
		try {
			rows = executeQuery("select * from ConfigItem where Name='"
						+escapeSql(name)+"';");
			// If executeQuery returns null, rows.size() throws, and the catch returns null, the
			// same as for a missing item.
			if (rows.size()>0) {
				value = (String)rows.get(0).get("Value");
			}
		} catch(Exception e) {
			value = null;
			logger.warn("Failed to retrieve config item.",e);
		}
		return value;
	}
	
	/**
	 * Delete then insert keeps one row per name. Empty values are refused, so getVersion's
	 * empty-string case cannot be produced through this method.
	 */
	public boolean setConfigItem(String name, String value) {
		if (StringUtil.isNullOrEmpty(name)
				||StringUtil.isNullOrEmpty(value)) {
			logger.warn("Config item name/value must not be null/empty");
			return false;
		}
		boolean res;
		try {
			res = executeUpdate(
				"delete from ConfigItem where Name='"+escapeSql(name)+"'",
				"insert into ConfigItem (Name, Value) values "
						+"('"+escapeSql(name)+"', "
						+"'"+escapeSql(value)+"')");
		} catch (Exception e) {
			res = false;
			logger.warn("Failed to set config item.",e);
		}
		return res;
	}
	
	public boolean removeConfigItem(String name) {
		boolean res;
		if (StringUtil.isNullOrEmpty(name)) {
			logger.warn("Cannot remove config item with null/empty name.");
			return false;
		}
		try {
			res = executeUpdate(
				"delete from ConfigItem where Name='"+escapeSql(name)+"'"
			);
		} catch (Exception e) {
			res = false;
			logger.warn("Failed to remove config item.",e);
		}
		return res;
	}
	
	public abstract boolean initTables();
	public abstract boolean upgradeTables(int currentVersion);
	
	public void release() {
		try {
			synchronized (this.connectionLock) {
				if (this.connection != null && !this.connection.isClosed()) {
					this.connection.close();
				}
			}
		} catch(Exception e) {
			logger.warn("Failed to close connection.",e);
		}
	}

	/**
	 * Reads and replaces the shared connection field, so callers must hold connectionLock. Returns
	 * null on any driver error.
	 */
	private Connection getConnection() {
		Connection con;
		try {
			if (this.connection==null || this.connection.isClosed()) {
				this.connection = DriverManager.getConnection("jdbc:sqlite:" + this.path);
			}
			con = this.connection;
			if (con==null) logger.warn("Failed to get connection from {}.", this.path);
		} catch(Exception e) {
			logger.warn("Failed to obtain connection from {}",this.path, e);
			con = null;
		}
		return con;
	}
	
	/**
	 * Runs the statements in order on one Statement and returns true only if none throws; row
	 * counts are ignored, so matching no rows still gives true. JDBC connections start in
	 * auto-commit mode, so when a later statement fails the earlier ones stay applied. For
	 * example, in a delete-then-insert pair whose insert fails, the row stays deleted.
	 */
	protected boolean executeUpdate(String...updates) {
		if (updates == null || updates.length == 0) {
			logger.warn("SQL statement cannot be null/empty.");
			return false;
		}
		Connection con = null;
		boolean res = false;
		try {
			synchronized (this.connectionLock) {
				con = this.getConnection();
				if (con==null){
					logger.warn("Failed to get connection.");
					return false;
				}
				Statement statement = con.createStatement();
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				for (String update: updates) {
					statement.executeUpdate(update);
				}
				res = true;
			}
		} catch(Exception e) {
			logger.warn("Unable to execute update on connection.",e);
			logger.warn("Failed sql: {}",JsonUtil.toJsonString(updates, true));
		} finally {
			try {
				if (con != null) {
					con.close();
				}
			} catch(Exception e) {
				logger.warn("Failed to close connection", e);
			}
		}
		return res;
	}
	
	/**
	 * Returns all rows as column-name maps, or an empty list when nothing matches. It returns null
	 * for an empty query, a missing connection or any SQL error.
	 */
	protected List<Map<String,Object>> executeQuery(String query) {
		List<Map<String,Object>> results = null;
		logger.debug("sql string:{}", query);
		if (StringUtil.isNullOrEmpty(query)) {
			logger.warn("SQL statement cannot be null/empty.");
			return null;
		}
		synchronized (this.connectionLock) {
			Connection con = this.getConnection();
			if (con == null) {
				logger.warn("Failed to get connection.");
				return null;
			}
			try {
				Statement statement = con.createStatement();
				statement.setQueryTimeout(30);  // set timeout to 30 sec.
				ResultSet rs = statement.executeQuery(query);
				results = convertResultSetToList(rs);
				rs.close();
				con.close();
			} catch (Exception e) {
				logger.warn("unable to execute query on connection.",e);
				logger.warn("Failed sql: {}",query);
				results=null;
			}
		}
		return results;
	}

	/**
	 * Map keys are the metadata column names, so select * on KeyPath yields ID, Key, Path and
	 * Modified. JDBC column indexes are 1-based, so the loop runs from 1 to the column count.
	 */
	public List<Map<String,Object>> convertResultSetToList(ResultSet rs) throws SQLException {
	    ResultSetMetaData md = rs.getMetaData();
	    int columns = md.getColumnCount();
	    List<Map<String,Object>> list = new LinkedList<Map<String,Object>>();
	    while (rs.next()){
	        Map<String,Object> row = new HashMap<String,Object>(columns);
	        for (int i=1; i<=columns; ++i) {           
	            row.put(md.getColumnName(i),rs.getObject(i));
	        }
	        list.add(row);
	    }
	    return list;
	}

	public int getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(int currentVersion) {
		this.currentVersion = currentVersion;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	/**
	 * Gives 0 for a missing or null value, and returns an Integer unchanged. Any other value is
	 * parsed from its text form: a Long 7 becomes "7" and then 7, while "x" is logged and gives 0.
	 */
	protected int getIntegerColumn(Map<String, Object> raw, String colName) {
		if (raw == null || StringUtil.isNullOrEmpty(colName)) return 0;
		Object obj = raw.get(colName);
		if (obj == null) return 0;
		if (obj instanceof Integer) return (Integer)obj;
		try {
			return Integer.parseInt(obj.toString());
		} catch(Exception e) {
			logger.warn("Invalid integer column value {}->{}", colName, obj, e);
			return 0;
		}
	}
	
	protected String getStringColumn(Map<String, Object> raw, String colName) {
		if (raw == null || StringUtil.isNullOrEmpty(colName)) return null;
		Object obj = raw.get(colName);
		if (obj == null) return null;
		return StringUtil.getString(obj);
	}
	
	/**
	 * Date values pass through unchanged. Text is parsed with the same pattern that CacheContainer
	 * writes, and empty or unparsable text gives null.
	 */
	protected Date getDateColumn(Map<String,Object> raw, String colName) {
		if (raw == null || StringUtil.isNullOrEmpty(colName)) return null;
		Object obj = raw.get(colName);
		if (obj == null) return null;
		if (obj instanceof Date) {
			return (java.util.Date)obj;
		}
		String time;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		java.util.Date date = null;
		time = StringUtil.getString(obj);
		if (!StringUtil.isNullOrEmpty(time)) {
			try {
				date = dateFormat.parse(time);
			} catch(Exception e) {
				logger.warn("Invalid timestamp: {}",time);
			}
		}
		return date;
	}
}
