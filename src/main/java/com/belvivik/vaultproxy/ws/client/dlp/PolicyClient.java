/*
 * Binds the generic entity client to the "policy" entity, using PolicyInfo and PolicyCriteria. The
 * anonymous TypeReference keeps the full generic EntityServiceResult.Read<PolicyInfo> type for
 * Jackson, which a plain class literal cannot express.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.ws.criteria.PolicyCriteria;
import com.belvivik.coreproxy.ws.client.common.EntityClient;
import com.belvivik.coreproxy.ws.parameter.common.EntityServiceResult;
import com.belvivik.vaultproxy.ws.data.PolicyInfo;
import com.fasterxml.jackson.core.type.TypeReference;

public class PolicyClient extends EntityClient<PolicyInfo, PolicyCriteria> {

	public PolicyClient() {
		super("policy",
			  PolicyInfo.class,
			  PolicyCriteria.class,
			  new TypeReference<EntityServiceResult.Read<PolicyInfo>>() {});
	}
}
