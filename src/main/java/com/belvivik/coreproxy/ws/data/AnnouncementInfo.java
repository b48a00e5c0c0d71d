/*
 * Subtype of EntityInfo with no fields of its own; it holds only the inherited entity data.
 */
package com.belvivik.coreproxy.ws.data;

public class AnnouncementInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
}
