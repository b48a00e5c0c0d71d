/*
 * Defines how a numeric code, returned as a Long, is obtained from a secret string.
 */
package com.belvivik.common.mfa;

public interface MfaCodeSource {
	public Long getCode(String secret);
}
