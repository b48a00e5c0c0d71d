/*
 * Builds a typed request for each signup-form operation, sends it through the inherited getResult
 * or delete call, and turns the typed result into a count, a list or an int status. Null arguments
 * end a call before any request is made: the query methods set the shared inherited status field
 * to 100002 and return null, while the other methods return 100002 directly. When no result comes
 * back, the status-returning methods fall back to that inherited status field.
 */
package com.belvivik.vaultproxy.ws.client.form;

import com.belvivik.common.ws.criteria.Queriable;
import com.belvivik.common.ws.criteria.SignupFormCriteria;
import com.belvivik.coreproxy.ws.client.common.AuthenticatedServiceClient;
import com.belvivik.coreproxy.ws.proxy.CoreServiceProxyManager;
import com.belvivik.vaultproxy.ws.data.SignupFormInfo;
import com.belvivik.vaultproxy.ws.parameter.form.SignupFormServiceRequest;
import com.belvivik.vaultproxy.ws.parameter.form.SignupFormServiceResult;

import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignupFormClient
	extends AuthenticatedServiceClient
	implements Queriable<SignupFormInfo, SignupFormCriteria> {
	private static final Logger logger = LogManager.getLogger (SignupFormClient.class);

	public SignupFormClient () {
	}

	public SignupFormClient (CoreServiceProxyManager proxyManager) {
		super (proxyManager);
	}

	@Override
	public Long getCount (SignupFormCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		// Paging is saved and then zeroed so the read asks only for the total. The saved values
		// are put back after the call, so criteria holding offset 20 and limit 10 go out as 0 and
		// 0 and come back still holding 20 and 10.
		final Integer offset = criteria.getOffset();
		final Integer limit = criteria.getLimit();
		criteria.setOffset (0);
		criteria.setLimit (0);
		SignupFormServiceRequest.Read request = new SignupFormServiceRequest.Read();
		request.setCriteria (criteria);
		SignupFormServiceResult.Read result = getResult (request, SignupFormServiceResult.Read.class);
		criteria.setOffset (offset);
		criteria.setLimit (limit);
		// A null result gives null rather than zero, so a failed read is not mistaken for an empty
		// count.
		return (result == null)? null : result.total;
	}

	@Override
	public List<SignupFormInfo> list (SignupFormCriteria criteria) {
		if (criteria == null) {
			status = 100002;
			return null;
		}
		SignupFormServiceRequest.Read request = new SignupFormServiceRequest.Read();
		request.setCriteria (criteria);
		SignupFormServiceResult.Read result = getResult (request, SignupFormServiceResult.Read.class);
		if (result == null)
			return null;
		// A missing list becomes an empty LinkedList only when status is 0, so the caller still
		// gets null after a read that left a nonzero status.
		if (result.list == null && status == 0)
			result.list = new LinkedList<>();
		return result.list;
	}

	public int signup (SignupFormInfo info, List<Integer> validationErrors) {
		if (info == null) {
			logger.warn ("Null signupForm info.");
			return 100002;
		}
		SignupFormServiceRequest.Signup request = new SignupFormServiceRequest.Signup();
		request.setInfo (info);
		SignupFormServiceResult.Signup result = getResult (request, SignupFormServiceResult.Signup.class);
		// With no result the inherited status field is returned. For result status 10000 the
		// request's validator errors are appended to the caller's list, if one was passed, before
		// that status is returned, and any other status is returned unchanged.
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
			logger.warn ("Null signup form id or status.");
			return 100002;
		}
		SignupFormServiceRequest.Approve request = new SignupFormServiceRequest.Approve();
		request.setFormId (formId);
		request.setStatus (approvalStatus);
		SignupFormServiceResult.Approve result = getResult (request, SignupFormServiceResult.Approve.class);
		// Maps the result the same way signup does: status field on a null result, validator
		// errors copied for status 10000.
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
		SignupFormServiceRequest.Delete request = new SignupFormServiceRequest.Delete();
		request.setFormId (formId);
		// Sent through the inherited delete call rather than getResult, and no validator errors
		// are collected here.
		SignupFormServiceResult.Delete result = delete (request, SignupFormServiceResult.Delete.class);
		if (result == null)
			return status;
		else
			return result.status;
	}
}
