/*
 * Entity subtype that adds no fields to the inherited entity data.
 */
package com.belvivik.coreproxy.ws.data;

public class RoleInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
}
