/*
 * Encrypts and decrypts with RC4 using the key bytes of a loaded SYMMETRIC or HASH key. loadKey
 * must run first. Every encrypt, decrypt and stream call then builds a fresh engine keyed from
 * scratch, so each one starts at the beginning of the keystream. Apart from the key, the cipher
 * keeps no state, which is why setParameters and reset do nothing.
 */
package com.belvivik.common.security;

import java.io.InputStream;
import java.util.Map;

import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.io.CipherInputStream;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * RC4 stream cipher (BouncyCastle). The key bytes come from a SYMMETRIC or HASH key.
 */
public class Rc4Cipher implements StreamCipher {
	private byte[] key = null;

	@Override
	public void setParameters(Map<String, Object> params) {
	}

	@Override
	public void loadKey(CryptoKey k) throws CipherException {
		if (k == null) {
			throw new IllegalArgumentException("Cannot load null key!");
		}
		// Any other type, or a matching type with no key material, raises
		// CipherTypeMissmatchException; a successful load replaces the previous key.
		if (k.getKeyType() == CryptoKeyType.SYMMETRIC && k.getSymmetricKey() != null) {
			key = k.getSymmetricKey().getEncoded();
		}
		else if (k.getKeyType() == CryptoKeyType.HASH && k.getHashKey() != null) {
			key = k.getHashKey();
		}
		else {
			throw new CipherTypeMissmatchException();
		}
	}

	private RC4Engine engine() throws CipherException {
		if (key == null) {
			throw new CipherKeyNotLoadedException();
		}
		RC4Engine rc4 = new RC4Engine();
		rc4.init(true, new KeyParameter(key));
		return rc4;
	}

	@Override
	public byte[] encrypt(byte[] data) throws CipherException {
		if (data == null) {
			throw new IllegalArgumentException("Cannot encrypt null input!");
		}
		byte[] out = new byte[data.length];
		engine().processBytes(data, 0, data.length, out, 0);
		return out;
	}

	@Override
	public byte[] decrypt(byte[] data, String passphrase) throws CipherException {
		// RC4 XORs data with the keystream, so decrypting is the same operation as encrypting; the
		// passphrase is ignored.
		return encrypt(data);
	}

	@Override
	public InputStream getEncryptedStream(InputStream in) throws CipherException {
		return new CipherInputStream(in, engine());
	}

	@Override
	public InputStream getDecryptedStream(InputStream in) throws CipherException {
		return new CipherInputStream(in, engine());
	}

	@Override
	public int getBlockSize() {
		// A stream cipher processes any length, one byte at a time.
		return 1;
	}

	@Override
	public void reset() {
	}

	@Override
	public int status() {
		return 0;
	}
}
