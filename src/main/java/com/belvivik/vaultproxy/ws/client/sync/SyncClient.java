/*
 * Client for a remote sync service that sets up a company's cloud storage parameters and creates,
 * updates, deletes, lists and counts sync branches. Each public method checks its inputs, fills
 * one request type from SyncServiceRequest, sends it through the inherited getResult and reads the
 * matching SyncServiceResult type. A null result or a non-zero result status is treated as
 * failure, giving null or false. Input errors instead set the inherited status field and return
 * early without sending anything. Company-scoped queries fall back to the logged-in credential's
 * company ID when the criteria carry none.
 */
package com.belvivik.vaultproxy.ws.client.sync;

import com.belvivik.common.config.CloudConfig;
import com.belvivik.common.enumeration.CloudType;
import com.belvivik.common.security.DHKeyInfo;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.SyncBranchCriteria;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultcommon.data.SyncBranchState;
import com.belvivik.vaultproxy.ws.data.SyncBranchConfigInfo;
import com.belvivik.vaultproxy.ws.parameter.sync.SyncServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.sync.SyncServiceResult;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Implements Queriable so generic listing code can page through branch configurations with list
 * and getCount.
 */
public class SyncClient
	extends AuthenticatedServiceClient
	implements Queriable<SyncBranchConfigInfo, SyncBranchCriteria> {
	private static final Logger logger = LogManager.getLogger (SyncClient.class);

	public SyncClient () {
	}

	public SyncClient (CoreServiceProxyManager proxyManager) {
		super (proxyManager);
	}

	/**
	 * Returns the key exchange info and storage name on success; when the reply is missing, status
	 * becomes 100004, but a reply with a non-zero status returns null without touching the status
	 * field.
	 */
	public ServiceParameter initializeService (
		String companyId, CloudConfig config) {
		if (StringUtil.isNullOrEmpty (companyId) || config == null) {
			logger.warn ("Company ID or cloud config cannot be null.");
			status = 100002;
			return null;
		}
		SyncServiceRequest.ServiceInitialization request = new SyncServiceRequest.ServiceInitialization();
		request.setCloudType (config.getType());
		// The key ID and key are sent only for AWS; for any other cloud type the request carries
		// just the type and company ID.
		if (config.getType() == CloudType.AWS) {
			request.setAwsKeyId (config.getKeyId());
			request.setAwsKey (config.getKey());
		}
		request.setCompanyId (companyId);
		SyncServiceResult.ServiceInitialization result = getResult (request, SyncServiceResult.ServiceInitialization.class);
		if (result == null) {
			status = 100004;
			return null;
		}
		if (result.status != 0)
			return null;
		// cloudType keeps its AWS default and awsKeyId and awsKey stay null here, because only
		// dhinfo and storageName are filled from this reply.
		ServiceParameter param = new ServiceParameter();
		param.dhinfo = result.dhInfo;
		param.storageName = result.s3bucket;
		return param;
	}

	public ServiceParameter getParameter (String companyId) {
		if (StringUtil.isNullOrEmpty (companyId)) {
			status = 100002;
			return null;
		}
		SyncServiceRequest.GetParams request = new SyncServiceRequest.GetParams();
		request.setCompanyId (companyId);
		SyncServiceResult.GetParams result = getResult (request, SyncServiceResult.GetParams.class);
		if (result == null || result.status != 0)
			return null;
		ServiceParameter param = new ServiceParameter();
		param.awsKeyId = result.awsKeyId;
		// The key itself is never copied into awsKey: it holds "*" when a key ID came back and ""
		// otherwise, so a caller can tell only whether a key is set.
		param.awsKey = StringUtil.isNullOrEmpty (result.awsKeyId)? "" : "*";
		param.dhinfo = result.dhInfo;
		param.storageName = result.s3bucket;
		// The reply's cloud type string is converted to the enum, which replaces the AWS default
		// on this path.
		param.cloudType = StringUtil.getEnum (CloudType.class, result.cloudType);
		return param;
	}

	/**
	 * Unlike initializeService, the key and key ID are sent whatever the cloud type, with no check
	 * on the config's values.
	 */
	public boolean upateParameter (String companyId, CloudConfig config) {
		if (StringUtil.isNullOrEmpty (companyId) || config == null) {
			status = 100002;
			return false;
		}
		SyncServiceRequest.UpdateParams request = new SyncServiceRequest.UpdateParams();
		request.setCompanyId (companyId);
		request.setAwsKey (config.getKey());
		request.setAwsKeyId (config.getKeyId());
		request.setCloudType (config.getType());
		SyncServiceResult.UpdateParams result = getResult (request, SyncServiceResult.UpdateParams.class);
		return (result == null || result.status != 0)? false : true;
	}

	public boolean updateBranchConfig (SyncBranchConfigInfo config, Boolean refreshKey) {
		if (config == null) {
			status = 100002;
			return false;
		}
		SyncServiceRequest.UpdateConfig request = new SyncServiceRequest.UpdateConfig();
		request.setBranchId (config.getBranchId());
		request.setBranchName (config.getBranchName());
		request.setAdmin (config.getUserId());
		request.setQuota (config.getQuota());
		request.setStatus (config.getStatus());
		// refreshKey is a Boolean object, so null is passed through to the request as is.
		request.setRefreshKey (refreshKey);
		SyncServiceResult.UpdateConfig result = getResult (request, SyncServiceResult.UpdateConfig.class);
		return (result == null || result.status != 0)? false : true;
	}

	public String createBranch (
		String companyId, String branchName,
		String adminUserId, long quota) {
		if (StringUtil.isNullOrEmpty (companyId) ||
			StringUtil.isNullOrEmpty (branchName) ||
			StringUtil.isNullOrEmpty (adminUserId)) {
			status = 100002;
			return null;
		}
		SyncServiceRequest.CreateBranch request = new SyncServiceRequest.CreateBranch();
		request.setCompanyId (companyId);
		request.setBranchName (branchName);
		request.setAdmin (adminUserId);
		request.setQuota (quota);
		SyncServiceResult.CreateBranch result = getResult (request, SyncServiceResult.CreateBranch.class);
		// Yields the new branch ID on success; quota is sent without any range check.
		return (result == null || result.status != 0)? null : result.branchId;
	}

	public boolean deleteBranch (String companyId, String branchId, boolean removeData) {
		// Only branchId is validated; companyId may be null or empty and is sent unchanged.
		if (StringUtil.isNullOrEmpty (branchId)) {
			status = 100002;
			return false;
		}
		SyncServiceRequest.DeleteBranch request = new SyncServiceRequest.DeleteBranch();
		request.setBranchId (branchId);
		request.setCompanyId (companyId);
		request.setRemoveData (removeData);
		SyncServiceResult.DeleteBranch result = getResult (request, SyncServiceResult.DeleteBranch.class);
		return (result == null || result.status != 0)? false : true;
	}

	public List<SyncBranchConfigInfo> list () {
		return list (null);
	}

	/**
	 * Mutates the caller's criteria: a missing company ID is filled in and kept, while offset and
	 * limit are zeroed only for the request and put back afterwards.
	 */
	@Override
	public Long getCount (SyncBranchCriteria criteria) {
		if (criteria == null)
			criteria = new SyncBranchCriteria();
		if (StringUtil.isNullOrEmpty (criteria.getCompanyId()))
			criteria.setCompanyId (getUserCredential().getCompanyId());
		final Integer offset = criteria.getOffset();
		final Integer limit = criteria.getLimit();
		// Zeroing offset and limit asks for the whole match set, so result.total counts every
		// branch, not one page; the saved values are restored right after the call.
		criteria.setOffset (0);
		criteria.setLimit (0);
		SyncServiceRequest.Query request = new SyncServiceRequest.Query();
		request.setCriteria (criteria);
		SyncServiceResult.Query result = getResult (request, SyncServiceResult.Query.class);
		criteria.setOffset (offset);
		criteria.setLimit (limit);
		// Only the total is read; a null reply yields null rather than zero.
		return (result == null)? null : result.total;
	}

	@Override
	public List<SyncBranchConfigInfo> list (SyncBranchCriteria criteria) {
		if (criteria == null)
			criteria = new SyncBranchCriteria();
		SyncServiceRequest.Query request = new SyncServiceRequest.Query();
		request.setCriteria (criteria);
		// The company ID is written into the same criteria object that was passed in, so the
		// caller's criteria keep it after the call.
		if (criteria == null || StringUtil.isNullOrEmpty (criteria.getCompanyId()))
			request.getCriteria().setCompanyId (getUserCredential().getCompanyId());
		SyncServiceResult.Query result = getResult (request, SyncServiceResult.Query.class);
		if (result == null || result.list == null)
			return null;
		// Each branch carries only a sync config ID; the reply's config map supplies the matching
		// object, and a missing entry leaves that branch's config info null.
		if (result.config != null) {
			// Resolve ID => configInfo.
			for (SyncBranchConfigInfo config : result.list)
				config.setSyncConfigInfo (result.config.get (config.getSyncConfigId()));
		}
		return result.list;
	}

	public String getBranchConfig (String branchId) {
		if (StringUtil.isNullOrEmpty (branchId)) {
			logger.warn ("Null/empty branchId.");
			status = 100002;
			return null;
		}
		SyncServiceRequest.GetConfig request = new SyncServiceRequest.GetConfig();
		request.setBranchId (branchId);
		SyncServiceResult.GetConfig result = getResult (request, SyncServiceResult.GetConfig.class);
		// Returns the branch configuration as the service's string, with no parsing here.
		return (result == null)? null : result.config;
	}

	public List<SyncBranchState> getBranchState (List<String> branchIds) {
		if (branchIds == null) {
			logger.warn ("Branch ID list cannot be null.");
			status = 100002;
			return null;
		}
		// An empty ID list is answered locally with a new empty list, without contacting the
		// service.
		if (branchIds.size() == 0)
			return new LinkedList<>();
		SyncServiceRequest.GetStatus request = new SyncServiceRequest.GetStatus();
		request.setBranchId (branchIds);
		SyncServiceResult.GetStatus result = getResult (request, SyncServiceResult.GetStatus.class);
		return (result == null)? null : result.list;
	}

	/**
	 * Plain holder for the values passed between these methods and callers; fields are public and
	 * left null unless a method sets them, except cloudType, which starts as AWS.
	 */
	public static class ServiceParameter {
		public DHKeyInfo dhinfo;
		public String storageName;
		public String awsKeyId;
		public String awsKey;
		public CloudType cloudType = CloudType.AWS;
	}
}
