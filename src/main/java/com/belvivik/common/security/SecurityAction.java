package com.belvivik.common.security;

/** Actions a CryptoCommand asks CryptoEngine to perform. */
public enum SecurityAction {
	/**
	 * Each constant is one operation a command selects for the engine to perform.
	 */
	CREATE_CERT,
	ENCRYPT,
	DECRYPT,
	SIGN,
	VERIFY,
	HMAC,
	LOCK,
	UNLOCK
}
