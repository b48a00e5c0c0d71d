/*
 * Result types for the user create, update, delete and query calls, each a nested subclass of the
 * shared service result. The query variant carries a page of users and lookup maps for profiles,
 * circles and companies, which merge() attaches to each user.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.CompanyInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.coreproxy.ws.data.UserProfileInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;
import java.util.Map;

public class UserServiceResult extends ServiceResult {
	
	public static class Create extends UserServiceResult {
		public String userId;
	}
	
	public static class Update extends UserServiceResult {
	}
	
	public static class Delete extends UserServiceResult {
	}

	public static class Query extends UserServiceResult {
		public Long total;
		public List<UserInfo> list;
		
		public Map<String, UserProfileInfo> profiles;
		
		public Map<String, CircleInfo> circles;
		
		public Map<String, CompanyInfo> companies;
		
		/**
		 * Walks the list and fills each user's profile, default circle and company from the maps,
		 * keyed by user id, default circle id and company id. A null map leaves that field alone,
		 * and a key missing from a non-null map sets the field to null.
		 */
		public void merge() {
			ListUtil.process(list, new Processor<UserInfo>() {
				@Override
				public void process(UserInfo i) {
					if (profiles != null) {
						i.setProfile(profiles.get(i.getId()));
					}
					if (circles != null) {
						i.setDefaultCircle(circles.get(i.getDefaultCircleId()));
					}
					if (companies != null) {
						i.setCompany(companies.get(i.getCompanyId()));
					}
				}
			});
		}
	}

}
