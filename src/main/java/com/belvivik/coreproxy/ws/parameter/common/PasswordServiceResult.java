/*
 * Responses of the password service: Reset returns nothing extra, and Query returns a total and a
 * list of reset records.
 */
package com.belvivik.coreproxy.ws.parameter.common;

import com.belvivik.coreproxy.ws.data.PasswordResetInfo;
import com.belvivik.coreproxy.ws.parameter.ServiceResult;

import java.util.List;

public class PasswordServiceResult extends ServiceResult {

	public static class Reset extends PasswordServiceResult {
	}

	public static class Query extends PasswordServiceResult {
		public Long total;
		public List<PasswordResetInfo> list;
	}
}
