package com.belvivik.vaultproxy.ws.proxy.parameter;

import com.belvivik.coreproxy.ws.proxy.parameter.ServiceProxyResult;

/**
 * Result parameter for delete document review operation.
 */
public class DeleteDocumentReviewResult extends ServiceProxyResult
{
}
