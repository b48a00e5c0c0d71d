package com.belvivik.common.security;

public interface Signer {

	public static class SignerException extends Exception {
		private static final long serialVersionUID = 1L;

		public SignerException() {

		}

		public SignerException(String msg) {
			super(msg);
		}
	}

	public void loadKey(CryptoKey key) throws SignerException;

	public byte[] sign(byte[] input, String passphrase) throws SignerException;

	/** Returns the signed data when the signature is good, else null. */
	public byte[] verify(byte[] input) throws SignerException;

	public void reset();

	public int status();

}
