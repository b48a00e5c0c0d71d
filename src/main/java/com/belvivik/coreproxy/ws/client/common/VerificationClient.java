/*
 * Sends two verification calls through the inherited getResult: one asks for a verification email
 * to be sent again, and one checks an emailed code. Each method rejects null or empty input
 * without a call, by logging a warning, setting status to 100002 and returning false. Each reports
 * true only when a result arrives with status 0.
 */
package com.belvivik.coreproxy.ws.client.common;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.client.ServiceClient;
import com.belvivik.coreproxy.ws.parameter.common.VerificationServiceRequest;
import com.belvivik.coreproxy.ws.parameter.common.VerificationServiceResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerificationClient extends ServiceClient {
	private static final Logger logger = LogManager.getLogger(VerificationClient.class);

	public boolean resendVerificaitonEmail(String email) {
		if (StringUtil.isNullOrEmpty(email)) {
			logger.warn("Email cannot be null/empty");
			status = 100002;
			return false;
		}
		VerificationServiceRequest.Request request = new VerificationServiceRequest.Request();
		request.setEmail(email);

		VerificationServiceResult.Request result = getResult(request,
				VerificationServiceResult.Request.class);

		return (result != null && result.status == 0);
	}

	public boolean verify(String email, String code) {
		if (StringUtil.isNullOrEmpty(email) || StringUtil.isNullOrEmpty(code)) {
			logger.warn("Email/code cannot be null/empty");
			status = 100002;
			return false;
		}

		// Email and code travel together in one Check request, and neither is trimmed or altered
		// first.
		VerificationServiceRequest.Check check = new VerificationServiceRequest.Check();
		check.setEmail(email);
		check.setCode(code);

		VerificationServiceResult.Check result = getResult(check,
				VerificationServiceResult.Check.class);

		return (result != null && result.status == 0);
	}

}
