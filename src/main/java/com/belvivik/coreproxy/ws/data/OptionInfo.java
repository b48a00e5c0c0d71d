/*
 * Name-value pair stored as an entity. Both strings start null, and the setters accept any value,
 * including null or empty.
 */
package com.belvivik.coreproxy.ws.data;

public class OptionInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String name = null;
	protected String value = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
