/*
 * Computes HMAC tags with Bouncy Castle over a byte array or a whole input stream, using a SHA
 * digest chosen when the object is built. The constructor fixes the digest, loadKey must then key
 * the shared HMac, and after that each getMac call produces one tag. The HMac state lives in a
 * field that every getMac call uses.
 */
package com.belvivik.common.security;

import java.io.InputStream;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.macs.HMac;
import org.bouncycastle.crypto.params.KeyParameter;

public class Hmac
{

    private Digest digest;
    private HMac mac;
	
	public Hmac(String algorithm)
	{
		// Null or "SHA" selects SHA-256; other names must match exactly, so "sha-256" or "SHA256"
		// throws.
		if(algorithm == null || "SHA".equals(algorithm)){
			//default to SHA-256
			algorithm = "SHA-256";
		}
		
		if("SHA-1".equals(algorithm)){
			this.digest = new SHA1Digest();
		}else if("SHA-256".equals(algorithm)){
			this.digest = new SHA256Digest();
		}else if("SHA-512".equals(algorithm)){
			this.digest = new SHA512Digest();
		}else{
			throw new IllegalArgumentException("Unsupported HMAC algorithm");
		}

		mac = new HMac(digest);
	}

	public void loadKey(CryptoKey key)
	{
		if (key == null || key.getKeyType() != CryptoKeyType.HASH) {
			throw new IllegalArgumentException("Invalid key or key type");
		}

		
		// Only a key of type HASH is accepted; its hash key bytes become the HMAC key for all
		// later getMac calls.
		KeyParameter param = new KeyParameter(key.getHashKey());
		mac.init(param);
	}
	
	public byte[] getMac(byte[] input)
	{
		byte[] b = new byte[mac.getMacSize()];
		// The reset drops any input left from an earlier call while keeping the loaded key, so the
		// tag covers only this input.
		mac.reset();
		mac.update(input, 0, input.length);
		mac.doFinal(b, 0);
		return b;
	}
	
	public byte[] getMac(InputStream ins) throws HmacException
	{
		mac.reset();

		try {
			byte[] buf = new byte[1024 * 16];
			int nread = 0;
			// The stream is read in 16 KiB chunks and is not closed here; any exception, I/O
			// included, becomes an HmacException with no cause attached.
			while((nread = ins.read(buf)) > 0){
				mac.update(buf, 0, nread);
			}

			byte[] b = new byte[mac.getMacSize()];
			mac.doFinal(b, 0);
			return b;

		} catch (Exception e) {
			throw new HmacException();
		}
	}

	public class HmacException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
