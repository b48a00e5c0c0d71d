/*
 * Encrypts and decrypts byte arrays with AES in CBC mode and PKCS7 padding, using one Bouncy
 * Castle buffered cipher built in the constructor. A SYMMETRIC key must be loaded before either
 * operation. Encrypt and decrypt each re-initialise that shared cipher for their direction and
 * then hand the data to process, which runs it through in one pass. The cipher keeps state between
 * calls, so one instance cannot serve concurrent callers.
 */
package com.belvivik.common.security;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.modes.CBCModeCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

public class AesCipher implements Cipher {
	private static final Logger logger = LogManager.getLogger(AesCipher.class);
	private final BufferedBlockCipher bbc;
	private CryptoKey key = null;

	public AesCipher() {
		CBCModeCipher mode = CBCBlockCipher.newInstance(AESEngine.newInstance());
		PKCS7Padding pad = new PKCS7Padding();
		bbc = new PaddedBufferedBlockCipher(mode,pad);
	}
	
	@Override
	public void setParameters(Map<String, Object> params) {
	}
	
	/**
	 * Keeps the key by reference, and its encoded bytes are read again on every encrypt and
	 * decrypt call.
	 */
	@Override
	public void loadKey(CryptoKey k) throws CipherTypeMissmatchException, IllegalArgumentException {
		if (k == null) {
			throw new IllegalArgumentException("Cannot load null key!");
		}
		else if (k.getKeyType() != CryptoKeyType.SYMMETRIC) {
			throw new CipherTypeMissmatchException();
		}
		
		key = k;
	}

	@Override
	public int getBlockSize() {
		return bbc.getBlockSize();
	}

	@Override
	public byte[] encrypt(byte[] data) throws CipherException {
		if (data == null) {
			throw new IllegalArgumentException("Cannot encrypt null input!");
		}
		else if (key == null) {
			throw new CipherKeyNotLoadedException();
		}
		
		byte[] bytes = key.getSymmetricKey().getEncoded();
		
		// The IV is 16 bytes, the AES block size, as CBC requires.
		byte[] iv = new byte[16];
		for (int i = 0; i < iv.length; i++) {
			iv[i] = 0;
		}
		
		KeyParameter kp = new KeyParameter(bytes);
		ParametersWithIV cp = new ParametersWithIV(kp, iv);
		
		bbc.init(true, cp);
		return process(data);
	}

	@Override
	public byte[] decrypt(byte[] data, String passphrase) throws CipherException {
		if (data == null) {
			throw new IllegalArgumentException("Cannot decrypt null input!");
		}
		else if (key == null) {
			throw new CipherKeyNotLoadedException();
		}
		
		byte[] bytes = key.getSymmetricKey().getEncoded();
		
		KeyParameter kp = new KeyParameter(bytes);
		
		bbc.init(false, kp);
		return process(data);
	}
	
	private byte[] process(byte[] data) throws CipherException {
		int len;
		// getOutputSize gives an upper bound. Encrypting 20 bytes reserves 32 because padding
		// fills the last block, and decrypting 32 bytes also reserves 32 even though the padding
		// is removed later.
		byte[] buffer = new byte[bbc.getOutputSize(data.length)];
		try {
			len = bbc.processBytes(data, 0, data.length, buffer, 0);
			// doFinal adds the padding when encrypting and strips and checks it when decrypting,
			// so bad padding or a wrong key throws here.
			len += bbc.doFinal(buffer, len);
		}
		catch (Exception e) {
			logger.warn("Unable to process AES block(s)");
			throw new CipherException();
		}
		
		// Trims the buffer to the bytes actually written, which matters mainly after decryption.
		if (len != buffer.length) {
			byte[] buffer2 = new byte[len];
			System.arraycopy(buffer, 0, buffer2, 0, len);
			buffer = buffer2;
		}
		return buffer;
	}

	@Override
	public int status() {
		return 0;
	}

	@Override
	public void reset() {
		bbc.reset();
	}
}
