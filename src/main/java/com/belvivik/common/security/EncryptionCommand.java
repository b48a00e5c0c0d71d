/*
 * A crypto command that says whether to encrypt or decrypt, and with which cipher, starting offset
 * and extra cipher parameters. It defaults to encryption with "aes" at offset 0.
 */
package com.belvivik.common.security;

import java.util.HashMap;
import java.util.Map;

public class EncryptionCommand extends CryptoCommand
{
	protected String cipherName = "aes";
	protected long offset = 0;

	private Map<String, Object> cipherParams = new HashMap<String, Object>(); 
	
	public EncryptionCommand()
	{
		this.action = SecurityAction.ENCRYPT;
	}
	
	public EncryptionCommand(boolean encrypt)
	{
		if (encrypt)
			this.action = SecurityAction.ENCRYPT;
		else
			this.action = SecurityAction.DECRYPT;
	}
	
	public boolean isEncryption()
	{
		return this.action == SecurityAction.ENCRYPT;
	}
	
	/**
	 * CipherFactory decides from the cipher name alone whether the cipher is tweaked.
	 */
	public boolean isTweaked()
	{
		return CipherFactory.isTweaked(cipherName);
	}
	
	/**
	 * @return the cipherName
	 */
	public String getCipherName()
	{
		return cipherName;
	}

	/**
	 * @param cipherName the cipherName to set
	 */
	public void setCipherName(String cipherName)
	{
		this.cipherName = cipherName;
	}
	
	/**
	 * @return the offset
	 */
	public long getOffset()
	{
		return offset;
	}

	/**
	 * @param offset the offset to set
	 */
	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	public Map<String, Object> getCipherParams()
	{
		return cipherParams;
	}

	public void setCipherParams(Map<String, Object> cipherParams)
	{
		// A null map is ignored, so getCipherParams never returns null; callers get the stored map
		// itself and can change it directly.
		if (cipherParams != null)
			this.cipherParams = cipherParams;
	}
}
