/*
 * Defines the operations every cipher implementation offers to the engine: parameters and a key
 * are loaded into an instance, which then encrypts or decrypts whole byte buffers, with decryption
 * taking a passphrase. Failures surface as CipherException or one of its two subclasses.
 */
package com.belvivik.common.security;

import java.util.Map;

public interface Cipher {

	/**
	 * Common base, so callers can catch any cipher failure with one clause.
	 */
	public static class CipherException extends Exception {
		private static final long serialVersionUID = 1L;

		public CipherException() {

		}

		public CipherException(String msg) {
			super(msg);
		}
	}

	public static class CipherTypeMissmatchException extends CipherException {
		private static final long serialVersionUID = 1L;

		public CipherTypeMissmatchException() {

		}

		public CipherTypeMissmatchException(String msg) {
			super(msg);
		}
	}

	public static class CipherKeyNotLoadedException extends CipherException {
		private static final long serialVersionUID = 1L;

		public CipherKeyNotLoadedException() {

		}

		public CipherKeyNotLoadedException(String msg) {
			super(msg);
		}
	}

	public void setParameters(Map<String, Object> params);

	public void loadKey(CryptoKey key) throws CipherException;

	public byte[] encrypt(byte[] buffer) throws CipherException;

	public byte[] decrypt(byte[] buffer, String passphrase) throws CipherException;

	public int getBlockSize();

	public void reset();

	public int status();

}
