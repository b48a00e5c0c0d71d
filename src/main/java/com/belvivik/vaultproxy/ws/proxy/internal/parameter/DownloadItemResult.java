/*
 * Reuses DownloadDocumentResult unchanged, under its own type name for item downloads.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.vaultproxy.ws.proxy.parameter.DownloadDocumentResult;

public class DownloadItemResult extends DownloadDocumentResult {
}
