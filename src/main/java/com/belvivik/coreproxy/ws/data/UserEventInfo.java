/*
 * Declares a user event type that adds nothing to the inherited EventInfo.
 */
package com.belvivik.coreproxy.ws.data;

public class UserEventInfo extends EventInfo {

	private static final long serialVersionUID = 1L;

	public UserEventInfo() {
		super();
	}
	
}
