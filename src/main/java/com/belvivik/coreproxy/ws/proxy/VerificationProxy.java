/*
 * Resends verification emails and checks verification codes through the manager's verification
 * client. Each action has a public method that wraps the request in a ProxyWorker and hands it to
 * the manager's dispatch. It also has a do-method that validates the request, attaches the client
 * to the result and calls the client. A failed client call is only logged with the client's last
 * status message; neither do-method sets a status for it.
 */
package com.belvivik.coreproxy.ws.proxy;

import com.belvivik.coreproxy.ws.client.common.VerificationClient;
import com.belvivik.coreproxy.ws.proxy.parameter.ResendVerificationEmailRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.ResendVerificationEmailResult;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailRequest;
import com.belvivik.coreproxy.ws.proxy.parameter.VerifyEmailResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerificationProxy extends CoreServiceProxy {
	private static final long serialVersionUID = 1L;
	private static Logger logger = LogManager.getLogger(VerificationProxy.class);
	
	public VerificationProxy(CoreServiceProxyManager manager) {
		super(manager);
	}
	/**************************************************************/
	/*                   Resend Verification Email
	/**************************************************************/	
	public void resendVerificationEmail(final ResendVerificationEmailRequest request) {
		ProxyWorker<ResendVerificationEmailRequest,ResendVerificationEmailResult> worker = 
			new ProxyWorker<ResendVerificationEmailRequest,ResendVerificationEmailResult>(this, request) {
			@Override
			public ResendVerificationEmailResult doWork(ResendVerificationEmailRequest request) {
				return doResendVerificationEmail(request);
			}
		};
		manager.dispatch(worker);
	}
	public ResendVerificationEmailResult doResendVerificationEmail(ResendVerificationEmailRequest request) {
		ResendVerificationEmailResult result = 
			new ResendVerificationEmailResult();
		// A null or invalid request gets status 100002, and the client is never called.
		if (null == request || !request.isValid()) {
			logger.warn("Resend verification email request is null/invalid.");
			result.setStatus(100002);
		} else {
			VerificationClient client = manager.getVerificationClient();
			result.setClient(client);
			// A false return is logged at warn level, and the result is returned as is, with no
			// status set here.
			if (!client.resendVerificaitonEmail(request.getEmail())) {
				logger.warn("Failed to request for verification email: {}", client.getLastStatusMessage());
			}
		} 
		return result;
	}
	/**************************************************************/
	/*                   Verify Email
	/**************************************************************/
	public void verifyEmail(final VerifyEmailRequest request) {
		ProxyWorker<VerifyEmailRequest,VerifyEmailResult> worker = 
			new ProxyWorker<VerifyEmailRequest,VerifyEmailResult>(this, request) {
			@Override
			public VerifyEmailResult doWork(VerifyEmailRequest request) {
				return doVerifyEmail(request);
			}
		};
		manager.dispatch(worker);
	}
	public VerifyEmailResult doVerifyEmail(VerifyEmailRequest request) {
		VerifyEmailResult result = 
			new VerifyEmailResult();
		// Same guard as the resend path: status 100002 and no client call.
		if (null == request || !request.isValid()) {
			logger.warn("Email verification request is null/invalid.");
			result.setStatus(100002);
		} else {
			VerificationClient client = manager.getVerificationClient();
			result.setClient(client);
			// Email and code are passed together; whatever the cause of a false return, this
			// method only logs the client's message.
			if (!client.verify(request.getEmail(), request.getCode())) {
				logger.warn("Failed to verify email: {}", client.getLastStatusMessage());
			}
		} 
		return result;
	}
}
