/*
 * Client for the remote license service. It can count and list licenses, upload one or many, add a
 * signature, and revoke by id. Each method first checks its input; on bad input it sets the
 * inherited status field to 100002 and returns without sending anything. Otherwise it builds a
 * typed LicenseServiceRequest, sends it through the inherited getResult, and maps the typed result
 * back.
 */
package com.belvivik.vaultproxy.ws.client.dlp;

import com.belvivik.common.security.License;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Predicate;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.LicenseCriteria;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.LicenseInfo;
import com.belvivik.vaultproxy.ws.parameter.vault.LicenseServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.vault.LicenseServiceResult;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LicenseClient extends AuthenticatedServiceClient implements Queriable<LicenseInfo, LicenseCriteria>{

	private static final Logger logger = LogManager.getLogger(LicenseClient.class);

	public LicenseClient(){
	}

	public LicenseClient(CoreServiceProxyManager serviceProxyManager) {
		super(serviceProxyManager);
	}
	
	/**
	 * Returns the total match count from a paging-free query. Returns null when criteria is null
	 * or no result comes back.
	 */
	@Override
	public Long getCount(LicenseCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		
		// The caller's criteria object is changed in place for the count query, so its paging is
		// saved here first.
		Integer offset = criteria.getOffset();
		Integer limit = criteria.getLimit();

		// query without paging to obtain the total, then restore the caller's paging
		criteria.setOffset(0);
		criteria.setLimit(0);

		LicenseServiceRequest.Query request = new LicenseServiceRequest.Query();
		request.setCriteria(criteria);
		LicenseServiceResult.Query result = getResult(request, LicenseServiceResult.Query.class);

		// Puts the caller's offset and limit back once getResult has returned, so later list calls
		// keep their original paging.
		criteria.setOffset(offset);
		criteria.setLimit(limit);

		return result == null ? null : result.total;
	}

	/**
	 * Returns null for null criteria, a missing result, or a nonzero result status. Otherwise it
	 * returns result.info with the matching License attached to each entry.
	 */
	@Override
	public List<LicenseInfo> list(LicenseCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		
		LicenseServiceRequest.Query request = new LicenseServiceRequest.Query();
		request.setCriteria(criteria);
		LicenseServiceResult.Query result = getResult(request, LicenseServiceResult.Query.class);
		
		if (result == null || result.status != 0) {
			return null;
		}

		// License objects are joined only when both lists came back; otherwise the info entries
		// are returned as the service sent them.
		if (result.list != null && result.info != null) {
			for (LicenseInfo info : result.info) {
				// Matches by id. For example, an info whose uuid is "a" gets the first License in
				// result.list whose getId() equals "a".
				final String id = info.getUuid();
				info.setLicense(ListUtil.findFirst(result.list, new Predicate<License>() {
					@Override
					public boolean of(License licence) {
						// Null entries in result.list are skipped by the predicate rather than
						// dereferenced.
						return licence != null && id.equals(licence.getId());
					}
				}));
			}
		}
		
		return result.info;
	}
	
	/**
	 * @param licenses
	 * @return the per-license statuses
	 */
	public List<Integer> upload(List<License> licenses){
		// An empty or null batch is logged and rejected before any request is built.
		if (licenses == null || licenses.isEmpty()) {
			logger.warn("licenses cannot be null/empty.");
			status = 100002;
			return null;
		}
		
		LicenseServiceRequest.BatchCreate createRequest = new LicenseServiceRequest.BatchCreate();
		createRequest.setLicense(licenses);

		LicenseServiceResult.BatchCreate result = getResult(createRequest, LicenseServiceResult.BatchCreate.class);
		// The statuses list comes from the service, one per license as the method's doc states.
		return result == null ? null : result.statuses; 
	}
	
	/**
	 * Uploads one license. Its resource id becomes the request's document item id, and its
	 * recipient becomes the certificate id; both must be non-empty.
	 */
	public int upload(License license){
		if (license == null) {
			status = 100002;
			return status;
		}
		
		String resourceId = license.getResourceId();
		String certId = license.getRecipient();
		
		if (StringUtil.isNullOrEmpty(resourceId) || StringUtil.isNullOrEmpty(certId)) {
			status = 100002;
			return status;
		}
		
		LicenseServiceRequest.Create createRequest = new LicenseServiceRequest.Create();
		createRequest.setDocumentItemId(resourceId);
		createRequest.setCertificateId(certId);
		createRequest.setLicense(license);
		
		LicenseServiceResult.Create result = getResult(createRequest, LicenseServiceResult.Create.class);
		// With no result, the method returns the client's current status field instead of a result
		// status.
		return result == null ? status : result.status;
	}

	/**
	 * Rejects an empty uuid, an empty signing cert id, or a null or zero-length signature.
	 */
	public int addSignature(String uuid, byte[] signature, String signingCertId){
		if (StringUtil.isNullOrEmpty(uuid) || StringUtil.isNullOrEmpty(signingCertId) || signature == null || signature.length == 0) {
			status = 100002;
			return status;
		}
		
		LicenseServiceRequest.Update updateRequest = new LicenseServiceRequest.Update();
		updateRequest.setLicenseId(uuid);
		// The raw signature bytes travel as a hex string produced by StringUtil.getHexString.
		updateRequest.setLicenseSignature(StringUtil.getHexString(signature));
		updateRequest.setSigningCertId(signingCertId);

		LicenseServiceResult.Update result = getResult(updateRequest, LicenseServiceResult.Update.class);
		return result == null ? status : result.status;
	}
	
	/**
	 * Revokes by license id. The call is sent through getResult and typed as an Update result.
	 */
	public int revoke(String uuid){
		if (StringUtil.isNullOrEmpty(uuid)) {
			status = 100002;
			return status;
		}
		
		LicenseServiceRequest.RevokeById createRequest = new LicenseServiceRequest.RevokeById();
		createRequest.setLicenseId(uuid);

		LicenseServiceResult.Update result = getResult(createRequest, LicenseServiceResult.Update.class);
		// Both branches return the client's status field, so result.status is never read here.
		return result == null ? status : status;
	}
}
