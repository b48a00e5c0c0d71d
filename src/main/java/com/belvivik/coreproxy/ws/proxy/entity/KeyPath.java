package com.belvivik.coreproxy.ws.proxy.entity;

import java.util.Date;

/**
 * A row of the cache's KeyPath table: which cache key a local path belongs to.
 */
public class KeyPath {
	private int id;
	private String key;
	private String path;
	private Date modified;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}
}
