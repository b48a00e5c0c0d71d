/*
 * Parameter bundle shared by requests and results, plus an optional encrypted payload kept as a
 * separate byte field.
 */
package com.belvivik.cmpcommon.ws.cmp.params;

import com.belvivik.common.data.Bundle;

public class CmpParamBase extends Bundle
{
	private byte[] encryptedParams;

	public byte[] getEncryptedParams()
	{
		return encryptedParams;
	}

	public void setEncryptedParams(byte[] encryptedParams)
	{
		this.encryptedParams = encryptedParams;
	}
}
