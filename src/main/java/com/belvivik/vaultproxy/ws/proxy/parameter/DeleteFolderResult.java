package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

/**
 * Response to delete folder request. If the response
 * result is successful, there are no additional information
 * to be returned in the response.
 */
public class DeleteFolderResult extends ServiceProxyResult
{
}
