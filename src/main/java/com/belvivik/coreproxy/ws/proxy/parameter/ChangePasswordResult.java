/*
 * Result of a password change, with every field and accessor inherited from the login result.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

public class ChangePasswordResult extends LoginResult {
}
