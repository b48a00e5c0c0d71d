/*
 * Sends a keyword list with a gateway id to the vault's keyword service and returns the list of
 * doubles it answers with.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.KeywordList;
import com.belvivik.vaultproxy.ws.parameter.vault.KeywordServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.KeywordServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class KeywordClient extends AuthenticatedServiceClient {
	private static final Logger logger = LogManager.getLogger(KeywordClient.class);

	public KeywordClient() {
	}
	
	public KeywordClient(CoreServiceProxyManager proxym) {
		super(proxym);
	}
	
	/**
	 * Both arguments are required. A null list or an empty gid sets status 100002 and returns null
	 * without a request.
	 */
	public List<Double> get(KeywordList keywordList, String gid) {

		if(keywordList==null) {
			logger.warn("keyword list is null");
			this.status = 100002;
			return null;
		}
		
		if(StringUtil.isNullOrEmpty(gid)) {
			logger.warn("gid is null or empty");
			this.status = 100002;
			return null;
		}
		
		KeywordServiceRequest.Read request = new KeywordServiceRequest.Read();
		request.setKeywordList(keywordList);
		request.setGatewayId(gid);
		// This call goes through the inherited post rather than getResult. The doubles in
		// probArray are returned only when the response status is 0, otherwise null.
		KeywordServiceResult.Read response = this.post(request, KeywordServiceResult.Read.class);
		
		if(response != null && response.status == 0) {
			return response.probArray;
		}
		else {
			return null;
		}
	}

}
