/*
 * Computes message digests with a Bouncy Castle Digest chosen by name at construction, hashing
 * either a byte array or a stream read in chunks. Each hash call first resets the one digest the
 * instance holds, so an instance can be reused for calls made one after another but not for
 * overlapping calls.
 */
package com.belvivik.common.security;

import java.io.IOException;
import java.io.InputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

public class HashFunction
{
	private final static Logger logger = LogManager.getLogger(HashFunction.class);
	
	
	Digest digest = null;

	
	public HashFunction() 
	{
		this("SHA");
	}
	
	
	/**
	 * Names are matched case-insensitively; null, "SHA" and "SHA-256" select SHA-256, and any name
	 * outside the listed ones throws.
	 */
	public HashFunction(String hashAlgorithm)
	{
		if (hashAlgorithm != null)
			hashAlgorithm = hashAlgorithm.toUpperCase();
		
		if (hashAlgorithm == null || hashAlgorithm.equals("SHA") || hashAlgorithm.equals("SHA-256"))
		{
			digest = new SHA256Digest();
		}
		else  if (hashAlgorithm.equals("SHA-1"))
		{
			digest = new SHA1Digest();
		}
		else  if (hashAlgorithm.equals("SHA-512"))
		{
			digest = new SHA512Digest();
		}
		else if (hashAlgorithm.equals("MD5"))
		{
			digest = new MD5Digest();
		}
		else
		{
			throw new IllegalArgumentException("Unsupported hash: " + hashAlgorithm);
		}
	}
	
	
	public byte[] hash(byte[] buf)
	{
		// Empty input is rejected here, whereas the stream overload returns the digest of empty
		// data for an empty stream.
		if (buf == null || buf.length == 0)
			throw new IllegalArgumentException("Nothing to hash.");
			
		digest.reset();
		digest.update(buf, 0, buf.length);
		
		byte[] ret = new byte[digest.getDigestSize()];
		digest.doFinal(ret, 0);
	      
		return ret;
	}

	
	/**
	 * Reads 16 KB blocks until read returns 0 or -1; a read error yields null, and the stream is
	 * left open.
	 */
	public byte[] hash(InputStream in)
	{	
		digest.reset();
		
		byte[] buf = new byte[16384];
	    boolean endOfFile = false;
		while(!endOfFile)
		{
			int read = 0;
			try
			{
				read = in.read(buf);
			}
			catch (IOException ex)
			{
				logger.warn("Unable to read from stream: ", ex);
				return null;
			}
			
	        if (read <= 0)
				endOfFile = true;
	        else
	        	digest.update(buf, 0, read);
		}
		
		byte[] ret = new byte[digest.getDigestSize()];
		digest.doFinal(ret, 0);
	      
		return ret;
	}
	
	
	public class HashException extends Exception
	{
		private static final long serialVersionUID = 1L;
	}
}
