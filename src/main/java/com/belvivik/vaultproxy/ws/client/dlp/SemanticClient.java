/*
 * Asks the semantic service to score a semantic list for a given gateway id, and returns the
 * probability array. A null list or an empty gateway id is logged and rejected with status 100002
 * before any request is sent.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.SemanticList;
import com.belvivik.vaultproxy.ws.parameter.vault.SemanticServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.SemanticServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SemanticClient  extends AuthenticatedServiceClient {

	private static final Logger logger = LogManager.getLogger(SemanticClient.class);
	
	public SemanticClient(){
	}

	public SemanticClient(CoreServiceProxyManager serviceProxyManager) {
		super(serviceProxyManager);
	}

	public List<Double> get(SemanticList list, String gid) {
		if (list == null) {
			logger.warn("semantic list is null");
			status = 100002;
			return null;
		}
		
		if (StringUtil.isNullOrEmpty(gid)) {
			logger.warn("gid is null or empty");
			status = 100002;
			return null;
		}
		
		SemanticServiceRequest.Read request = new SemanticServiceRequest.Read();
		request.setSemanticList(list);
		request.setGatewayId(gid);

		// Unlike the license client, this sends through post. A missing response or a nonzero
		// status yields null; otherwise probArray is returned as received.
		SemanticServiceResult.Read response = post(request, SemanticServiceResult.Read.class);
		if (response == null || response.status != 0) {
			return null;
		}
		
		return response.probArray;
	}
}
