/*
 * Entity client for gateways. All its behavior comes from EntityClient, configured with the entity
 * name "gateway" and the gateway info and criteria classes.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.ws.criteria.GatewayCriteria;
import com.belvivik.coreproxy.ws.client.common.EntityClient;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.belvivik.vaultproxy.ws.data.GatewayInfo;
import com.fasterxml.jackson.core.type.TypeReference;

public class GatewayClient extends EntityClient<GatewayInfo,  GatewayCriteria> {
	
	public GatewayClient() {
		// The anonymous TypeReference keeps the generic Read<GatewayInfo> type available to
		// Jackson.
		super("gateway", GatewayInfo.class, GatewayCriteria.class, new TypeReference<EntityServiceResult.Read<GatewayInfo>>() {});
	}
}
