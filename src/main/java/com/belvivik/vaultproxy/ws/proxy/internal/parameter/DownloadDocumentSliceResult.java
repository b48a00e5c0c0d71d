/*
 * Inherits all its fields from DownloadDocumentResult and adds none.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentResult;

public class DownloadDocumentSliceResult extends DownloadDocumentResult {
}
