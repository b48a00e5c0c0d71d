/*
 * Response shapes of the login service, one nested class per request kind, all with public fields
 * and no logic. Read returns a timestamp and a salt. Create returns the session id and key plus
 * the user's company, role, profile, services and subscriptions. Update returns a new session key.
 * Delete returns nothing extra. The OAuth and OpenID login results extend Create.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.CompanyCertificateInfo;
import com.belvivik.coreproxy.ws.data.CompanySubscriptionInfo;
import com.belvivik.coreproxy.ws.data.ServiceInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.data.UserSubscriptionInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class LoginServiceResult extends ServiceResult {

	public static class Read extends LoginServiceResult {
		/**
		 * Defaults to zero, and salt defaults to null, when the response leaves them out.
		 */
		public long ts = 0;
		public String salt = null;
	}

	public static class Create extends LoginServiceResult {
		public String sid;
		public String skey;
		public String certId;
		public String pass;
		public String companyId;
		public String circleId;
		public String userId;
		public String role;
		public String userStatus;
		public UserProfileInfo profile;
		public Set<String> services;
		public Map<String, ServiceInfo> serviceInfo;
		public List<CompanyCertificateInfo> companyCertificateInfo;
		public List<CompanySubscriptionInfo> companySubscriptions;
		public List<UserSubscriptionInfo> userSubscriptions;
		/**
		 * A Boolean object, so a missing value stays null and is distinct from false.
		 */
		public Boolean mfaPending;
	}

	public static class Update extends LoginServiceResult {
		public String skey;
	}

	public static class Delete extends LoginServiceResult {
	}
}
