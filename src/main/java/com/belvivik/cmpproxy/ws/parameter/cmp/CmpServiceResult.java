/*
 * Holds the response types for CmpService, each nested class named after the matching request
 * class. Data is carried in public fields. The CMP transaction results keep their payload as raw
 * bytes and decode it only on request through JsonUtil, and @JsonIgnore keeps those decode helpers
 * out of the serialized output.
 */
package com.belvivik.cmpproxy.ws.parameter.cmp;

import com.belvivik.cmpcommon.config.CmpServiceConfig;
import com.belvivik.cmpcommon.ws.cmp.params.CmpAuthResult;
import com.belvivik.cmpproxy.ws.data.CmpConfigInfo;
import com.belvivik.common.util.JsonUtil;
import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.data.CompanySubscriptionInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.data.UserSubscriptionInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CmpServiceResult extends ServiceResult {
	public static class GetConfig extends CmpServiceResult {
		/**
		 * Service configuration returned to callers of the unauthenticated config request.
		 */
		public CmpServiceConfig cmpConfig;
	}
	
	@SuppressWarnings("unused")
	public static class QuerySysConfig extends CmpServiceResult {
		/**
		 * Count and list of matching system configs for a criteria query.
		 */
		public Long total;
		public List<CmpConfigInfo> info;
	}
	
	@SuppressWarnings("unused")
	public static class CreateSysConfig extends CmpServiceResult {
	}

	@SuppressWarnings("unused")
	public static class UpdateSysConfig extends CmpServiceResult {
	}

	@SuppressWarnings("unused")
	public static class RemoveSysConfig extends CmpServiceResult {
	}
	
	@SuppressWarnings("unused")
	public static class TokenRequest extends CmpServiceResult {
		/**
		 * A primitive int, so it reads 0 unless set; the token is raw bytes, with its expiry
		 * alongside.
		 */
		public int errorCode;
		public String errorMessage;
		public byte[] token;
		public Date expiry;
	}

	@SuppressWarnings("unused")
	public static class CmpTransResult extends CmpServiceResult {
		public byte[] cmpResult;
		
		@JsonIgnore
		public <T> T getTransResult(Class<T> clazz) {
			// Decodes the raw cmpResult bytes into the caller-chosen type on every call; nothing
			// is cached.
			return JsonUtil.forJsonString(this.cmpResult, clazz);
		}
	}
	
	/**
	 * Keeps the raw cmpResult from CmpTransResult next to flattened session, certificate,
	 * subscription and user fields; the two subscription lists start out null.
	 */
	public static class CmpAuth extends CmpTransResult {
		public String sid;
		public String pass;
		public String skey;
		public String gatewayId;
		public String sessionTokenId;
		public String sessionToken;
		public String certId;
		public Set<String> services;
		public List<CompanyCertificateInfo> companyCertificateInfo;
		public List<CompanySubscriptionInfo> companySubscriptions=null;
		public List<UserSubscriptionInfo> userSubscriptions=null;
		public String companyId;
		public String circleId;
		public String role;
		public String userStatus;
		public String username;
		public String userId;
		public Boolean mfaPending;
		public Map<String, Object> details;
		public UserProfileInfo profile;
		
		@JsonIgnore
		public CmpAuthResult getCmpAuthResult() {
			return this.getTransResult(CmpAuthResult.class);
		}
	}	
}
