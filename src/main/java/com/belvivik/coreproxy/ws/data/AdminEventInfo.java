/*
 * Subtype of EventInfo that adds no fields, so it carries only the inherited event data.
 */
package com.belvivik.coreproxy.ws.data;

public class AdminEventInfo extends EventInfo {

	private static final long serialVersionUID = 1L;
}
