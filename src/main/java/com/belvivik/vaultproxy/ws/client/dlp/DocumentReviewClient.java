/*
 * Client for document reviews. create signs the review locally before sending it, while getCount,
 * list and delete send criteria or ids through the inherited getResult. Invalid arguments set
 * status 100002 and return null or false without a request. getCount briefly sets the caller's
 * criteria to offset and limit zero, then restores the saved values once the count request
 * returns.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.security.Certificate;
import com.belvivik.common.security.CryptoCommand;
import com.belvivik.common.security.CryptoEngine;
import com.belvivik.common.security.HashFunction;
import com.belvivik.common.security.SecurityAction;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.DocumentReviewCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.DocumentReviewInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentReviewServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.DocumentReviewServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DocumentReviewClient extends AuthenticatedServiceClient implements Queriable<DocumentReviewInfo, DocumentReviewCriteria> {
	
	private static final Logger logger = LogManager.getLogger(DocumentReviewClient.class);

	public DocumentReviewClient() {
	}
	
	public DocumentReviewClient(CoreServiceProxyManager proxym) {
		super(proxym);
	}

	/**
	 * itemId, status and certificate are required, and the review text is optional.
	 */
	public DocumentReviewInfo create(String itemId, String status, String review, Certificate certificate) {
		
		// argument check
		if (StringUtil.isNullOrEmpty(itemId) || status == null || certificate == null) {
			this.status = 100002;
			return null;
		}
		
		// signature
		StringBuilder sb = new StringBuilder();
		sb.append(itemId).append(status);
		if (review != null)
			sb.append(review);
		sb.append(this.getUserCredential().getUsername());
		String plain = sb.toString();
		
		byte[] signature = null;
		// The UTF-8 bytes of that text are hashed, and the digest is signed by the crypto engine
		// with the given certificate and the user's passphrase. Any exception here is logged and
		// makes create return null without touching status.
		try {
			byte[] input = plain.getBytes("utf-8");
			HashFunction hashFunc = new HashFunction();
			byte[] digest = hashFunc.hash(input);
			CryptoEngine engine = CryptoEngine.getInstance();
			CryptoCommand command = new CryptoCommand(SecurityAction.SIGN);
			command.setCertificate(certificate);
			command.setData(digest);
			command.setPassphrase(this.getUserCredential().getPassphrase());
			
			signature = engine.doCrypto(command).getData();
		}
		catch (Exception ex) {
			logger.warn("Failed to compute review singature.", ex);
			return null;
		}
		
		DocumentReviewServiceRequest.Create request = new DocumentReviewServiceRequest.Create();
		request.setItemId(itemId);
		request.setStatus(status);
		request.setReview(review);
		// The signature goes to the service as a hex string alongside the plain fields it covers.
		request.setReviewSignature(StringUtil.getHexString(signature));
		DocumentReviewServiceResult.Create result = this.getResult(request, DocumentReviewServiceResult.Create.class);
		return result == null ? null : result.info;
	}
	
	@Override
	public Long getCount(DocumentReviewCriteria criteria) {
		
		if(criteria == null) {
			this.status = 100002;
			return null;
		}
		
		// values
		Integer offset = criteria.getOffset();
		Integer limit = criteria.getLimit();
		
		// index must start with 0
		criteria.setOffset(0);
		criteria.setLimit(0);
		
		// query
		DocumentReviewServiceRequest.Query request = new DocumentReviewServiceRequest.Query();
		request.setCriteria(criteria);
		DocumentReviewServiceResult.Query result = this.getResult(request, DocumentReviewServiceResult.Query.class);
		
		// roll back values
		criteria.setOffset(offset);
		criteria.setLimit(limit);
		
		// Only the total is used, and the result is null when nothing came back.
		return result == null ? null : result.total;
	}

	@Override
	public List<DocumentReviewInfo> list(DocumentReviewCriteria criteria) {
		if(criteria == null) {
			this.status = 100002;
			return null;
		}
		
		// query
		DocumentReviewServiceRequest.Query request = new DocumentReviewServiceRequest.Query();
		request.setCriteria(criteria);
		DocumentReviewServiceResult.Query result = this.getResult(request, DocumentReviewServiceResult.Query.class);
		
		// merge is called on the result before its list is returned. A missing result or list
		// gives null.
		if (result != null && result.list != null) {
			result.merge();
			return result.list;
		}
		else
			return null;
	}

	/**
	 * Deletes one review by id, and returns true only when the service reports status 0.
	 */
	public boolean delete(String reviewId)
	{
		if(StringUtil.isNullOrEmpty(reviewId)) {
			this.status = 100002;
			return false;
		}
		
		DocumentReviewServiceRequest.Delete request = new DocumentReviewServiceRequest.Delete();
		request.setReviewId(reviewId);
		DocumentReviewServiceResult.Delete result = this.getResult(request, DocumentReviewServiceResult.Delete.class);
		return result != null && result.status == 0;
	}
}
