/*
 * Builds a typed request for each user-registration-form operation, sends it through the inherited
 * getResult or delete call, and turns the typed result into a count, a list or an int status. Null
 * arguments stop a call before any request exists: the query methods set the inherited status
 * field to 100002 and return null, while the others return 100002 directly. Submitting, updating
 * and approving share one result mapping, in which result status 10000 is the only case that
 * copies validator errors from the request into the caller's list.
 */
package com.belvivik.vaultproxy.ws.client.form;

import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.UserRegistrationFormCriteria;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.UserRegistrationFormInfo;
import com.belvivik.vaultproxy.ws.parameter.form.UserRegistrationFormServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.form.UserRegistrationFormServiceResult;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UserRegistrationFormClient
	extends AuthenticatedServiceClient
	implements Queriable<UserRegistrationFormInfo, UserRegistrationFormCriteria> {
	private static final Logger logger = LogManager.getLogger (UserRegistrationFormClient.class);

	public UserRegistrationFormClient () {
	}

	public UserRegistrationFormClient (CoreServiceProxyManager proxyManager) {
		super (proxyManager);
	}

	@Override
	public Long getCount (UserRegistrationFormCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		// Paging is saved and then zeroed so the read returns only the total, not a page of rows.
		// The originals are restored afterwards, so criteria with offset 40 and limit 20 are sent
		// as 0 and 0 and come back holding 40 and 20 again.
		final Integer offset = criteria.getOffset();
		final Integer limit = criteria.getLimit();
		criteria.setOffset (0);
		criteria.setLimit (0);
		UserRegistrationFormServiceRequest.Read request = new UserRegistrationFormServiceRequest.Read();
		request.setCriteria (criteria);
		UserRegistrationFormServiceResult.Read result = getResult (request, UserRegistrationFormServiceResult.Read.class);
		criteria.setOffset (offset);
		criteria.setLimit (limit);
		// Returns null on a missing result, so a failed read cannot look like a count of zero.
		return (result == null)? null : result.total;
	}

	@Override
	public List<UserRegistrationFormInfo> list (UserRegistrationFormCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		UserRegistrationFormServiceRequest.Read request = new UserRegistrationFormServiceRequest.Read();
		request.setCriteria (criteria);
		UserRegistrationFormServiceResult.Read result = getResult (request, UserRegistrationFormServiceResult.Read.class);
		if (result == null)
			return null;
		// An absent list is replaced by an empty LinkedList only when status is 0. After a nonzero
		// status the caller still gets null, which tells an error apart from an empty match.
		if (result.list == null && status == 0)
			result.list = new LinkedList<>();
		return result.list;
	}

	public int userRegistration (UserRegistrationFormInfo info, List<Integer> validationErrors) {
		if (info == null) {
			logger.warn ("Null userRegForm info.");
			return 100002;
		}
		UserRegistrationFormServiceRequest.UserRegistration request = new UserRegistrationFormServiceRequest.UserRegistration();
		request.setInfo (info);
		UserRegistrationFormServiceResult.UserRegistration result = getResult (request, UserRegistrationFormServiceResult.UserRegistration.class);
		// A null result returns the inherited status field. For status 10000 the request's
		// validator errors are appended to validationErrors when it is non-null, and every other
		// status passes through unchanged.
		if (result == null)
			return status;
		else if (result.status == 10000) {
			if (validationErrors != null)
				validationErrors.addAll (request.getValidatorErrors());
			return result.status;
		}
		else
			return result.status;
	}

	public int update (UserRegistrationFormInfo info, List<Integer> validationErrors) {
		if (info == null) {
			logger.warn ("Null userRegForm info.");
			return 100002;
		}
		// Uses the UpdateInfo request type, so the server is asked to change existing form data
		// rather than to register a new form. The result mapping matches userRegistration.
		UserRegistrationFormServiceRequest.UpdateInfo request = new UserRegistrationFormServiceRequest.UpdateInfo();
		request.setInfo (info);
		UserRegistrationFormServiceResult.UpdateInfo result = getResult (request, UserRegistrationFormServiceResult.UpdateInfo.class);
		if (result == null)
			return status;
		else if (result.status == 10000) {
			if (validationErrors != null)
				validationErrors.addAll (request.getValidatorErrors());
			return result.status;
		}
		else
			return result.status;
	}

	public int approve (String formId, String approvalStatus, List<Integer> validationErrors) {
		if (formId == null || approvalStatus == null) {
			// The message names signup forms, although this method approves user registration
			// forms.
			logger.warn ("Null signup form id or status.");
			return 100002;
		}
		UserRegistrationFormServiceRequest.Approve request = new UserRegistrationFormServiceRequest.Approve();
		request.setFormId (formId);
		request.setStatus (approvalStatus);
		UserRegistrationFormServiceResult.Approve result = getResult (request, UserRegistrationFormServiceResult.Approve.class);
		// Uses the same mapping as the other methods: the status field on a null result, and
		// validator errors copied only for status 10000.
		if (result == null)
			return status;
		else if (result.status == 10000) {
			if (validationErrors != null)
				validationErrors.addAll (request.getValidatorErrors());
			return result.status;
		}
		else
			return result.status;
	}

	public int delete (String formId) {
		if (formId == null) {
			logger.warn ("Null/empty form ID.");
			return 100002;
		}
		UserRegistrationFormServiceRequest.Delete request = new UserRegistrationFormServiceRequest.Delete();
		request.setFormId (formId);
		// Goes through the inherited delete call instead of getResult. It collects no validator
		// errors and returns either the result's status or, when there is no result, the inherited
		// status field.
		UserRegistrationFormServiceResult.Delete result = delete (request, UserRegistrationFormServiceResult.Delete.class);
		if (result == null)
			return status;
		else
			return result.status;
	}
}
