package com.belvivik.common.security;

import java.io.InputStream;

/** A cipher that processes data as a stream. */
public interface StreamCipher extends Cipher {

	/**
	 * Both methods wrap an InputStream, so data is transformed while it is read.
	 */
	public InputStream getEncryptedStream(InputStream in) throws CipherException;

	public InputStream getDecryptedStream(InputStream in) throws CipherException;

}
