/*
 * Inherits all its fields from CreateDocumentResult and adds none.
 */
package com.belvivik.vaultproxy.ws.proxy.internal.parameter;

import com.belvivik.vaultproxy.ws.proxy.parameter.CreateDocumentResult;

public class UploadItemResult extends CreateDocumentResult {
}
