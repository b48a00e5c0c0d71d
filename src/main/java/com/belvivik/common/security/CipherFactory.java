/*
 * Picks a new cipher instance from a key type, using the name only to choose between the two
 * symmetric implementations; key types not listed get null.
 */
package com.belvivik.common.security;

public class CipherFactory {

	public static Cipher get(CryptoKeyType key, String cipherName) {
		Cipher cipher = null;
		switch (key) {
		case SYMMETRIC:
			// The match ignores case, so "XTS" and "xts" both select XtsAesCipher; null or any
			// other name falls back to AesCipher.
			if (cipherName != null && cipherName.toLowerCase().equals("xts"))
				cipher = new XtsAesCipher();
			else
				cipher = new AesCipher();
			break;
		case PUBLIC:
		case SECRET:
			cipher = new PgpCipher();
			break;
		case PAILLIER_PRIVATE:
		case PAILLIER_PUBLIC:
			cipher = new PaillierCipher();
			break;
		case STREAM:
			cipher = new Rc4Cipher();
			break;
		default:
		}
		return (cipher);
	}

	public static boolean isTweaked(final String cipherName) {
		if (cipherName.toLowerCase().equals("xts"))
			return true;
		return false;
	}

}
