/*
 * Folder-move result that adds no fields beyond the base service proxy result.
 */
package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

public class MoveFolderResult extends ServiceProxyResult 
{
	public MoveFolderResult()
	{
		
	}
}
