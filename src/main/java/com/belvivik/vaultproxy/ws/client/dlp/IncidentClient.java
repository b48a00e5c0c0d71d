/*
 * Entity client for incidents. All its behavior comes from EntityClient, configured with the
 * entity name "incident" and the incident info and criteria classes.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.ws.criteria.IncidentCriteria;
import com.belvivik.coreproxy.ws.client.common.EntityClient;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.belvivik.vaultproxy.ws.data.IncidentInfo;
import com.fasterxml.jackson.core.type.TypeReference;

public class IncidentClient extends EntityClient<IncidentInfo, IncidentCriteria> {
	
	public IncidentClient() {
		// The anonymous TypeReference keeps the generic Read<IncidentInfo> type available to
		// Jackson.
		super("incident",  IncidentInfo.class, IncidentCriteria.class, new TypeReference<EntityServiceResult.Read<IncidentInfo>>() {});
	}
}
