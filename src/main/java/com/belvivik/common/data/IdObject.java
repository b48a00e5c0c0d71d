package com.belvivik.common.data;

import java.io.Serializable;

/**
 * Base of objects identified by an id, optionally placed under a parent id.
 */
public class IdObject implements Serializable {
	private static final long serialVersionUID = 1L;

	protected String id = null;
	protected String parent = null;

	public IdObject() {
	}

	public IdObject(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}
}
