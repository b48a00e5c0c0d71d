/*
 * Serves company user lists, user lookups and user updates through the manager's user client. Each
 * action is a pair: a public method that wraps the request in a ProxyWorker and hands it to the
 * manager's dispatch, and a do-method that validates the request and does the work. Only the
 * company user list is cached, stored in CoreCache under a key per company. The caller's own
 * company is used when the request names none. Lookups and updates always go to the client.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.UserCriteria;
import com.belvivik.coreproxy.ws.client.common.UserClient;
import com.belvivik.coreproxy.ws.parameter.common.UserServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.UserServiceResult;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserInfoRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.GetUserInfoResult;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyUserRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ListCompanyUserResult;
import com.belvivik.coreproxy.ws.proxy.parameter.UpdateUserInfoRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.UpdateUserInfoResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(UserProxy.class);

	
	public UserProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	/**************************************************************/	
	/*                  List Company User
	/**************************************************************/	
	public void listCompanyUsers(final ListCompanyUserRequest request) {
		ProxyWorker<ListCompanyUserRequest,ListCompanyUserResult> worker = new ProxyWorker<ListCompanyUserRequest,ListCompanyUserResult>(this, request) {
			@Override
			public ListCompanyUserResult doWork(ListCompanyUserRequest request) {
				return doListCompanyUsers(request);
			}
		};
		manager.dispatch(worker);
	}	
	public ListCompanyUserResult doListCompanyUsers(ListCompanyUserRequest request) {
		ListCompanyUserResult result = new ListCompanyUserResult();
		if (null == request || !request.isValid()) {
			logger.warn("List company user request is null or invalid.");
			// Null or invalid requests get status 100002 and reach neither the cache nor the
			// client.
			result.setStatus(100002);
		} else {
			/* try to obtain from cache */
			String companyId = request.getCompanyId();
			// An empty company id falls back to the company of the manager's user credential, so
			// the cache key and the query criteria name the same company.
			if (StringUtil.isNullOrEmpty(companyId)) {
				companyId = manager.getUserCredential().getCompanyId();
			}
			/* get cached user list, may be null */
			String cacheKey = getCompanyUserListCacheKey(companyId);
			UserServiceResult.Query query = CoreCache.getInstance().get(cacheKey, UserServiceResult.Query.class);
			// The client is called on refresh or on a cache miss; otherwise the cached query is
			// used as is.
			if (request.isRefresh() || (null == query)) {
				/* object has expired, re-obtain from source */
				UserCriteria criteria = new UserCriteria();
				criteria.setCompanyId(companyId);
				UserServiceRequest.Query listRequest = new UserServiceRequest.Query();
				listRequest.setCriteria(criteria);
				UserClient client = manager.getUserClient();
				result.setClient(client);
				UserServiceResult.Query listResult = client.getResult(listRequest, UserServiceResult.Query.class);
				// Only a zero last status with a non-null result is stored. On a failed refresh
				// the code falls through, and an earlier cached query, if any, is returned with
				// status 0 instead.
				if ((client.getLastStatus() == 0) && (null != listResult)) {
					/* save to cache */
					CoreCache.getInstance().put(cacheKey, listResult);
					// merge() runs after the put, and again on every cached read below, before
					// list is handed to the result.
					listResult.merge();
					result.setUsers(listResult.list);
					return result;
				}
			} 
			// If the fetch failed and nothing was cached, the result goes back without users.
			if (null != query) {
				logger.debug("Use cached user list.");
				query.merge();
				result.setStatus(0);
				result.setUsers(query.list);
			}
		}
		return result;
	}
	/**************************************************************/	
	/*                  Get User Info
	/**************************************************************/	
	public void getUserInfo(final GetUserInfoRequest request) {
		ProxyWorker<GetUserInfoRequest,GetUserInfoResult> worker = new ProxyWorker<GetUserInfoRequest,GetUserInfoResult>(this, request) {
			@Override
			public GetUserInfoResult doWork(GetUserInfoRequest request) {
				return doGetUserInfo(request);
			}
		};
		manager.dispatch(worker);
	}
	public GetUserInfoResult doGetUserInfo(GetUserInfoRequest request) {
		GetUserInfoResult result = new GetUserInfoResult();
		if (null == request || !request.isValid()) {
			logger.warn("Get user request is null or invalid.");
			result.setStatus(100002);
		} else {
			UserClient client = manager.getUserClient();
			result.setClient(client);
			// Nothing is cached here: a count-only criteria sets the total, and any other criteria
			// sets the user list from the client.
			if (request.getCriteria().isCountOnly()) {
				result.setTotal(client.getCount(request.getCriteria()));
			} else {
				result.setUsers(client.list(request.getCriteria()));
			}
		} 
		return result;
	}
	/**************************************************************/	
	/*                         Update User Info
	/**************************************************************/	
	public void updateUserInfo(final UpdateUserInfoRequest request) {
		ProxyWorker<UpdateUserInfoRequest,UpdateUserInfoResult> worker = new ProxyWorker<UpdateUserInfoRequest,UpdateUserInfoResult>(this, request) {
			@Override
			public UpdateUserInfoResult doWork(UpdateUserInfoRequest request) {
				return doUpdateUserInfo(request);
			}
		};
		manager.dispatch(worker);
	}
	public UpdateUserInfoResult doUpdateUserInfo(UpdateUserInfoRequest request) {
		UpdateUserInfoResult result = new UpdateUserInfoResult();
		if (null == request || !request.isValid()) {
			logger.warn("Update user request is null or invalid.");
			result.setStatus(100002);
		} else {
			UserClient client = manager.getUserClient();
			result.setClient(client);
			// The result's validation error holder is passed in, so whatever the client records
			// there travels back with the result.
			client.update(request.getUser(), request.getInfo(), request.getProfile(),
				result.getValidationErrors());
		} 
		return result;
	}	
	/**************************************************************/	
	/*                      Utility Methods
	/**************************************************************/	
	private String getCompanyUserListCacheKey(String companyId) {
		// Repeats the credential fallback so callers may pass an empty id; doListCompanyUsers has
		// already resolved it before calling.
		if (StringUtil.isNullOrEmpty(companyId)) {
			companyId = manager.getUserCredential().getCompanyId();
		}
		return CoreCacheKeyFactory.getCompanyUserListCacheKey(companyId);
	}
}
