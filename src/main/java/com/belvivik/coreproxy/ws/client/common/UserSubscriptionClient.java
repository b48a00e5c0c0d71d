/*
 * Sends user-scoped subscription requests (count, list, create, update) through the inherited
 * getResult call and maps the results back onto UserSubscriptionInfo objects. Every request
 * carries customer type "USER", and getCount and list write that value into the caller's criteria
 * object. Failure is signalled by a null or false return: bad input also sets the inherited status
 * field to 100002, and update copies validator errors when the service answers with status 10000.
 * list fills each returned subscription's service, approver and creator from lookup maps that
 * arrive in the same result.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.config.ServiceLicense;
import com.belvivik.common.util.ListUtil;
import com.belvivik.common.util.Processor;
import com.belvivik.common.util.StringUtil;
import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.SubscriptionCriteria;
import com.belvivik.coreproxy.ws.data.UserSubscriptionInfo;
import com.belvivik.coreproxy.ws.parameter.common.SubscriptionServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.SubscriptionServiceResult;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;

import java.util.Date;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The client does not keep tracks of the query criteria.<br> 
 * The caller must check the returned user subscription object status, and the object may be null.
 */
public class UserSubscriptionClient extends AuthenticatedServiceClient implements Queriable<UserSubscriptionInfo, SubscriptionCriteria> {

	private static final Logger logger = LogManager.getLogger(UserSubscriptionClient.class);

	public UserSubscriptionClient() {
		super();
	}

	public UserSubscriptionClient(CoreServiceProxyManager proxyManager) {
		super(proxyManager);
	}

	/**
	 * Counts matching subscriptions and returns null on missing input, on a missing result or on a
	 * non-zero result status. Paging is cleared only while the request is sent, but the customer
	 * type set below stays "USER" on the caller's criteria afterwards.
	 */
	@Override
	public Long getCount(SubscriptionCriteria criteria) {
		if (criteria == null) {
			logger.warn("Criteria cannot be null");
			status = 100002;
			return null;
		}

		// Offset and limit are saved and zeroed for the count request, then put back once the call
		// returns. For example, offset 20 and limit 10 go out as 0 and 0 and are restored to 20
		// and 10.
		Integer offset = criteria.getOffset();
		Integer limit = criteria.getLimit();
		criteria.setOffset(0);
		criteria.setLimit(0);

		SubscriptionServiceRequest.Query query = new SubscriptionServiceRequest.Query();
		query.setCriteria(criteria);
		criteria.setCustomerType("USER");
		
		SubscriptionServiceResult.Query result = getResult(query, SubscriptionServiceResult.Query.class);

		criteria.setOffset(offset);
		criteria.setLimit(limit);

		// A result that arrives with a non-zero status gives the same null as no result at all, so
		// callers need the status field to tell the two apart.
		if (result != null && result.status == 0) {
			return result.total;
		}
		return null;
	}

	/**
	 * Sends the criteria unchanged apart from the customer type and returns the server's list. It
	 * returns null when there is no result or the result has no subscription list; the result
	 * status is not checked here.
	 */
	@Override
	public List<UserSubscriptionInfo> list(SubscriptionCriteria criteria) {
		SubscriptionServiceRequest.Query query = new SubscriptionServiceRequest.Query();
		query.setCriteria(criteria);
		criteria.setCustomerType("USER");
		
		SubscriptionServiceResult.Query r = getResult(query, SubscriptionServiceResult.Query.class);
		if (r == null || r.userSubscriptions == null) {
			return null;
		}
		ListUtil.process(r.userSubscriptions, new Processor<UserSubscriptionInfo>() {

			@Override
			public void process(UserSubscriptionInfo s) {
				// Null entries are left in the list without lookups. Service, approver and creator
				// are looked up by the ids the entry already holds, so an id missing from the maps
				// leaves that reference as whatever the map returns for it.
				if (s != null) {
					s.setServiceInfo(r.services.get(s.getServiceId()));
					s.setApprover(r.users.get(s.getApproverId()));
					s.setCreator(r.users.get(s.getCreatorId()));
				}
			}
		});
		return r.userSubscriptions;
	}

	/**
	 * Return null means failure.
	 */
	public String subscribe(UserSubscriptionInfo info) {
		if (info == null) {
			status = 100002;
			return null;
		}
		// Fields are copied into a Create request. Each Date is sent as epoch milliseconds through
		// getTime, and a null date leaves that request field unset.
		String userId = info.getUserId();
		String serviceId = info.getServiceId();
		Date validFrom = info.getValidFrom();
		Date expiry = info.getExpiry();
		ServiceLicense serviceLicense = info.getServiceLicense();

		SubscriptionServiceRequest.Create create = new SubscriptionServiceRequest.Create();
		create.setCustomerType("USER");
		create.setCustomerId(userId);
		create.setSubscriptionServiceId(serviceId);
		if (validFrom != null) {
			create.setValidFrom(validFrom.getTime());
		}
		if (expiry != null) {
			create.setExpiry(expiry.getTime());	
		}
		create.setServiceLicense(serviceLicense);
		SubscriptionServiceResult.Create result = getResult(create, SubscriptionServiceResult.Create.class);

		// Only a null result counts as failure here. Otherwise the server's id and subscription
		// status are written back into info, so the caller's object matches the new record and the
		// same id is returned.
		if (result == null) {
			return null;
		}
		info.setId(result.id);
		info.setStatus(result.subscriptionStatus);
		return result.id;
	}

	/**
	 * Unpacks id, status, validity dates and license from info and delegates to the field-based
	 * overload below.
	 */
	public boolean update(UserSubscriptionInfo info) {
		if (info == null) {
			status = 100002;
			return false;
		}

		return update(info.getId(), info.getStatus(), info.getValidFrom(), info.getExpiry(), info.getServiceLicense());
	}

	/**
	 * Needs a non-empty subscription id and a non-null status; otherwise it sets status 100002 and
	 * returns false without sending anything. It returns true only when the result status is 0.
	 * Null dates are left off the request rather than cleared.
	 */
	public boolean update(String subscriptionId, String newStatus, Date validFrom, Date expiry, ServiceLicense serviceLicense) {
		if (StringUtil.isNullOrEmpty(subscriptionId) || newStatus == null) {
			status = 100002;
			return false;
		}

		SubscriptionServiceRequest.Update update = new SubscriptionServiceRequest.Update();
		update.setCustomerType("USER");
		update.setStatus(newStatus);
		update.setSubscriptionId(subscriptionId);
		update.setServiceLicense(serviceLicense);

		if (validFrom != null) {
			update.setValidFrom(validFrom.getTime());
		}
		if (expiry != null) {
			update.setExpiry(expiry.getTime());	
		}

		SubscriptionServiceResult.Update result = getResult(update, SubscriptionServiceResult.Update.class);

		if (result == null) {
			return false;
		}
		// On status 10000 the validator errors are read from the request object, not from the
		// result, and stored in the inherited validatorErrors field before false is returned.
		if (result.status == 10000) {
			validatorErrors = update.getValidatorErrors();
		}

		if (result.status != 0) {
			return false;
		}

		return true;
	}
}
