/*
 * Binds the generic entity client to ActionInfo records filtered by ActionCriteria under the
 * service name "action", with a TypeReference so read results keep their ActionInfo element type.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.ws.criteria.ActionCriteria;
import com.belvivik.coreproxy.ws.client.common.EntityClient;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.belvivik.vaultproxy.ws.data.ActionInfo;
import com.fasterxml.jackson.core.type.TypeReference;

public class ActionClient extends EntityClient<ActionInfo, ActionCriteria> {
  public ActionClient() {
    super("action", ActionInfo.class, ActionCriteria.class, new TypeReference<EntityServiceResult.Read<ActionInfo>>() {});
  }
}
