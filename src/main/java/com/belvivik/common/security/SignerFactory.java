/*
 * Returns a new PgpSigner for PUBLIC or SECRET key types, and null for any other type or null.
 */
package com.belvivik.common.security;

public class SignerFactory {

	public static Signer get(CryptoKeyType key) {
		if (key == null)
			return (null);
		switch (key) {
		case PUBLIC:
		case SECRET:
			return (new PgpSigner());
		default:
			return (null);
		}
	}

}
