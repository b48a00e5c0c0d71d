/*
 * Reads and replaces the fingerprint list stored for one document item through the inherited
 * getResult. Both methods reject an empty item id with a warning log before any request. A result
 * counts as successful only when its status is 0.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.FingerprintList;
import com.belvivik.vaultproxy.ws.parameter.vault.FingerprintServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.FingerprintServiceResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FingerprintClient extends AuthenticatedServiceClient {
	private static final Logger logger = LogManager.getLogger(FingerprintClient.class);

	public FingerprintClient() {
	}
	
	public FingerprintClient(CoreServiceProxyManager proxym) {
		super(proxym);
	}
	
	public FingerprintList read(String itemId) {

		if(StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("item id is null or empty");
			return null;
		}
		
		FingerprintServiceRequest.Read request = new FingerprintServiceRequest.Read();
		request.setItemId(itemId);
		FingerprintServiceResult.Read response = this.getResult(request, FingerprintServiceResult.Read.class);
		
		// A non-zero status is logged with its code and its StatusCode text. That case and a
		// missing result both give null.
		if(response != null && response.status == 0) {
			return response.fp;
		}
		else {
			if (response != null)
				logger.warn("status of result is {}({})", response.status, StatusCode.toString(response.status));
			return null;
		}
	}

	/**
	 * Sends the whole FingerprintList for the item. A null list is refused before any request, and
	 * true comes back only for status 0.
	 */
	public boolean update(String itemId, FingerprintList fpList) {

		if(StringUtil.isNullOrEmpty(itemId)) {
			logger.warn("item id is null or empty");
			return false;
		}
		
		if(fpList==null) {
			logger.warn("fpList is null");
			return false;
		}
		
		FingerprintServiceRequest.Update request = new FingerprintServiceRequest.Update();
		request.setItemId(itemId);
		request.setFpList(fpList);
		FingerprintServiceResult.Update response = this.getResult(request, FingerprintServiceResult.Update.class);
		return response != null && response.status == 0;
	}
}
