/*
 * Defines the sync service's requests as nested subclasses of one ServiceRequest that hold a
 * shared companyId field. Four base operations, Create, Read, Update and Delete, set the request
 * type. Their subclasses add a path and sub-service id for initialization, creating and removing
 * branches, reading and writing parameters and config, status, sharing and a criteria query.
 * Authentication is required on the outer class, and subclasses list which parameters it covers.
 * Subclasses that take the company id override getCompanyId only to attach their own @ServiceParam
 * rules, so the same field is optional in one operation and required and non-empty in another.
 */
package com.belvivik.vaultproxy.ws.parameter.sync;

import com.belvivik.common.enumeration.CloudType;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.annotation.Authentication;
import com.belvivik.common.ws.annotation.RequestType;
import com.belvivik.common.ws.annotation.RequestType.ServiceRequestType;
import com.belvivik.common.ws.annotation.ServiceName;
import com.belvivik.common.ws.annotation.ServiceParam;
import com.belvivik.common.ws.annotation.ServiceParam.Required;
import com.belvivik.common.ws.annotation.ServicePath;
import com.belvivik.common.ws.annotation.SubServiceId;
import com.belvivik.common.ws.annotation.Version;
import com.belvivik.common.ws.criteria.SyncBranchCriteria;
import com.belvivik.coreproxy.ws.parameter.ServiceRequest;
import com.belvivik.vaultcommon.enumeration.SyncBranchStatus;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@ServiceName("SyncService")
@ServicePath("/sync")
@Authentication(required = true)
@Version(0.3)
public class SyncServiceRequest extends ServiceRequest {
	/**
	 * Used only by Query.setCriteria.
	 */
	private static final Logger	logger		= LogManager.getLogger(SyncServiceRequest.class);
	protected String			companyId;

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	@RequestType(ServiceRequestType.CREATE)
	@Authentication(params = "companyId")
	public static class Create extends SyncServiceRequest {
		/**
		 * Overrides only to attach the annotation; the body is the same as the base getter.
		 */
		@Override
		@ServiceParam(required = Required.ALWAYS, validationError = 2009)
		public String getCompanyId() {
			return companyId;
		}
	}

	@SubServiceId("INIT")
	@Authentication(params = {"companyId", "cloudType", "awsKeyId", "awsKey"})
	public static class ServiceInitialization extends Create {
		protected CloudType	cloudType;
		protected String	awsKeyId;
		protected String	awsKey;

		@Override
		@ServiceParam(required = Required.ALWAYS, validationError = 2009)
		public String getCompanyId() {
			return companyId;
		}

		@ServiceParam(required = Required.ALWAYS, validationError = 21109)
		public CloudType getCloudType() {
			return cloudType;
		}

		// Accepts the type by name and maps it to CloudType through StringUtil.getEnum, while the
		// enum overload below sets it directly. A bare null argument does not compile because both
		// overloads accept it.
		public void setCloudType(String cloudTypeName) {
			cloudType = StringUtil.getEnum(CloudType.class, cloudTypeName);			
		}
		
		public void setCloudType(CloudType cloudType) {
			this.cloudType = cloudType;
		}
		
		// awsKeyId and awsKey must both be present and non-empty, and they share one validation
		// code.
		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 21105)
		public String getAwsKeyId() {
			return awsKeyId;
		}

		public void setAwsKeyId(String awsKeyId) {
			this.awsKeyId = awsKeyId;
		}

		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 21105)
		public String getAwsKey() {
			return awsKey;
		}

		public void setAwsKey(String awsKey) {
			this.awsKey = awsKey;
		}
	}

	@ServicePath("/query")
	@SubServiceId("QUERY")
	@Authentication(required = true, params = "criteria")
	@Version(0.5)
	public static class Query extends Read {
		/**
		 * Starts as an empty criteria object with a null string, so getCriteria is non-null until
		 * a setter replaces it, while the required criteria string stays missing until set.
		 */
		private SyncBranchCriteria criteria = new SyncBranchCriteria();
		private String criteriaString = null;
		
		public SyncBranchCriteria getCriteria() {
			return criteria;
		}
		
		public void setCriteria(SyncBranchCriteria criteria) {
			this.criteria = criteria;
			criteriaString = JsonUtil.toJsonString(criteria);
		}
		
		/**
		 * Unlike the user-registration Read, text that does not parse is kept as it is and only
		 * logged, and criteria is left as whatever forJsonString returned. Null or empty text
		 * skips the warning.
		 */
		public void setCriteria(String criteriaString) {
			this.criteriaString = criteriaString;
			criteria = JsonUtil.forJsonString(criteriaString, SyncBranchCriteria.class);
			if (criteria == null && !StringUtil.isNullOrEmpty(criteriaString)) {
				logger.warn("Invalid criteria string: {}", criteriaString);
			}
		}
		
		@ServiceParam(name = "criteria", required = Required.ALWAYS, allowEmpty = false, validationError = 1005)
		public String getCriteriaString() {
			return criteriaString;
		}
	}
	
	/**
	 * Base for reads; Query, GetParams, GetConfig, GetStatus and GetSharing extend it.
	 */
	@RequestType(ServiceRequestType.READ)
	public static class Read extends SyncServiceRequest {}

	@ServicePath("/params")
	@SubServiceId("PARAMS")
	@Authentication(params = "companyId")
	public static class GetParams extends Read {
		/**
		 * Required, but unlike UpdateParams and the branch operations it is not marked allowEmpty
		 * = false.
		 */
		@Override
		@ServiceParam(required = Required.ALWAYS, validationError = 2009)
		public String getCompanyId() {
			return companyId;
		}
	}

	/**
	 * Base for UpdateParams and UpdateConfig.
	 */
	@RequestType(ServiceRequestType.UPDATE)
	public static class Update extends SyncServiceRequest {}

	@ServicePath("/params")
	@SubServiceId("PARAMS")
	@Authentication(params = {"companyId", "cloudType", "awsKeyId", "awsKey"})
	public static class UpdateParams extends Update {
		// Only companyId is required here; cloudType and the key pair are optional.
		protected CloudType	cloudType;
		protected String		awsKeyId;
		protected String		awsKey;

		@Override
		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 2009)
		public String getCompanyId() {
			return companyId;
		}

		@ServiceParam
		public CloudType getCloudType() {
			return cloudType;
		}

		public void setCloudType(CloudType cloudType) {
			this.cloudType = cloudType;
		}
		
		public void setCloudType(String cloudTypeName) {
			// Maps a name through StringUtil.getEnum; as in ServiceInitialization, a bare null
			// argument is ambiguous between the two overloads.
			cloudType = StringUtil.getEnum(CloudType.class, cloudTypeName);
		}
		
		// awsKeyId and awsKey name each other in depends, declaring them as a pair, and whichever
		// is given must be non-empty.
		@ServiceParam(depends = "awsKey", allowEmpty = false, validationError = 21105)
		public String getAwsKeyId() {
			return awsKeyId;
		}

		public void setAwsKeyId(String awsKeyId) {
			this.awsKeyId = awsKeyId;
		}

		@ServiceParam(depends = "awsKeyId", allowEmpty = false, validationError = 21105)
		public String getAwsKey() {
			return awsKey;
		}

		public void setAwsKey(String awsKey) {
			this.awsKey = awsKey;
		}
	}

	@ServicePath("/config")
	@SubServiceId("CONFIG")
	@Authentication(params = {"branchId", "branchName", "admin", "quota", "status", "refreshKey"})
	public static class UpdateConfig extends Update {
		protected String				branchId;
		protected String				branchName;
		protected String				admin;
		protected Long	quota;
		protected SyncBranchStatus			status;
		protected Boolean				refreshKey;

		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 21103)
		public String getBranchId() {
			return branchId;
		}

		public void setBranchId(String branchId) {
			this.branchId = branchId;
		}
		
		@ServiceParam
		public String getBranchName() {
			return branchName;
		}

		public void setBranchName(String branchName) {
			this.branchName = branchName;
		}
		
		@ServiceParam
		public String getAdmin() {
			return admin;
		}

		public void setAdmin(String admin) {
			this.admin = admin;
		}

		@ServiceParam
		public Long getQuota() {
			return quota;
		}
		
		public void setQuota(Long quota) {
			this.quota = quota;
		}

		@ServiceParam
		public SyncBranchStatus getStatus() {
			return status;
		}
		
		public void setStatus(SyncBranchStatus status) {
			this.status = status;
		}
		
		// Maps a status name through StringUtil.getEnum; a bare null argument is ambiguous between
		// the two setStatus overloads.
		public void setStatus(String statusName) {
			status = StringUtil.getEnum(SyncBranchStatus.class, statusName);
		}

		@ServiceParam
		public Boolean getRefreshKey() {
			return refreshKey;
		}

		public void setRefreshKey(Boolean refreshKey) {
			this.refreshKey = refreshKey;		
		}
	}
	
	@ServicePath("/branch")
	@SubServiceId("BRANCH")
	@Authentication(params = {"companyId", "branchName", "admin", "quota"})
	public static class CreateBranch extends Create {
		protected String				branchName;
		protected String				admin;
		protected Long	quota;

		@Override
		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 2009)
		public String getCompanyId() {
			return companyId;
		}

		@ServiceParam(required = Required.ALWAYS)
		public String getBranchName() {
			return branchName;
		}

		public void setBranchName(String branchName) {
			this.branchName = branchName;
		}

		@ServiceParam(required = Required.ALWAYS)
		public String getAdmin() {
			return admin;
		}

		public void setAdmin(String admin) {
			this.admin = admin;
		}

		@ServiceParam
		public Long getQuota() {
			return quota;
		}

		public void setQuota(Long quota) {
			this.quota = quota;
		}
	}

	@RequestType(ServiceRequestType.DELETE)
	public static class Delete extends SyncServiceRequest {}

	@ServicePath("/branch")
	@SubServiceId("BRANCH")
	@Authentication(params = {"companyId", "branchId", "removeData"})
	public static class DeleteBranch extends Delete {
		protected String branchId;
		protected Boolean removeData;

		@Override
		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 2009)
		public String getCompanyId() {
			return companyId;
		}

		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 21103)
		public String getBranchId() {
			return branchId;
		}

		public void setBranchId(String branchId) {
			this.branchId = branchId;
		}
		
		@ServiceParam(name = "removeData")
		public boolean isRemoveData() {
			// Reduces the three-state Boolean to a primitive: null and FALSE give false, and TRUE
			// gives true. The comparison is by reference, which matches an autoboxed true because
			// boxing returns the cached Boolean.TRUE.
			return (removeData == Boolean.TRUE);
		}
		
		public void setRemoveData(Boolean removeData) {
			this.removeData = removeData;
		}
	}
	
	@ServicePath("/config")
	@SubServiceId("CONFIG")
	@Authentication(params = {"branchId"})
	public static class GetConfig extends Read {
		// Looks up one branch by id alone; companyId is not among its parameters.
		protected String				branchId;
		
		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 21103)
		public String getBranchId() {
			return branchId;
		}
		
		public void setBranchId(String branchId) {
			this.branchId = branchId;
		}
	}
	
	@ServicePath("/status")
	@SubServiceId("STATUS")
	@Authentication(params = {"branchId"})
	public static class GetStatus extends Read {
		protected String branchId; //This can be a String or a JSON array of String
		
		@ServiceParam(required = Required.ALWAYS, allowEmpty = false, validationError = 21103)
		public String getBranchId() {
			return branchId;
		}
		
		public void setBranchId(String branchId) {
			this.branchId = branchId;
		}
		
		// Stores a list as its JSON array text, so getBranchId returns a single id or an array
		// string depending on which setter ran last. A null list leaves the previous value in
		// place, and a bare null argument is ambiguous between the two overloads.
		public void setBranchId(List<String> list) {
			if (list != null) {
				this.branchId = JsonUtil.toJsonString(list);
			}
		}
	}
	
	@ServicePath("/sharing")
	@SubServiceId("SHARING")
	@Authentication(params = {"fromBranchId", "toBranchId"})
	public static class GetSharing extends Read {
		// Both ends are optional and start null, so a call may give either, both or neither.
		protected String fromBranchId = null;
		protected String toBranchId = null;
		
		@ServiceParam
		public String getFromBranchId() {
			return fromBranchId;
		}
		
		public void setFromBranchId(String fromBranchId) {
			this.fromBranchId = fromBranchId;
		}
		
		@ServiceParam
		public String getToBranchId() {
			return toBranchId;
		}
		
		public void setToBranchId(String toBranchId) {
			this.toBranchId = toBranchId;
		}
	}
}
