/*
 * Entity subtype with no fields of its own; PasswordServiceResult.Query returns lists of it.
 */
package com.belvivik.coreproxy.ws.data;

public class PasswordResetInfo extends EntityInfo {

	private static final long serialVersionUID = 1L;
}
