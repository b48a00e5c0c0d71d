/*
 * Binds the generic entity client to DocumentEventInfo records filtered by DocumentEventCriteria
 * under the service name "documentEvent", with a TypeReference so read results keep their
 * DocumentEventInfo element type.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.ws.criteria.DocumentEventCriteria;
import com.belvivik.coreproxy.ws.client.common.EntityClient;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.belvivik.vaultproxy.ws.data.DocumentEventInfo;
import com.fasterxml.jackson.core.type.TypeReference;

public class DocumentEventClient extends EntityClient<DocumentEventInfo, DocumentEventCriteria> {
  public DocumentEventClient() {
    super("documentEvent", DocumentEventInfo.class, DocumentEventCriteria.class, 
        new TypeReference<EntityServiceResult.Read<DocumentEventInfo>>() {});
  }
}
