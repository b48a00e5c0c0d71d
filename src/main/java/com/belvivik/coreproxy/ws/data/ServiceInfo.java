/*
 * Entity that carries only a name; LoginServiceResult.Create maps string keys to these records.
 */
package com.belvivik.coreproxy.ws.data;

public class ServiceInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
	protected String name = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
