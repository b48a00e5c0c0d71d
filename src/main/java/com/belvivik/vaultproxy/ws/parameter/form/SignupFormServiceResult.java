/*
 * Result types paired by name with the signup-form requests: Read returns a page of SignupFormInfo
 * and a total in public fields, Signup extends Create with an html string, Approve extends Update,
 * and the others add nothing.
 */
package com.belvivik.vaultproxy.ws.parameter.form;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.SignupFormInfo;

import java.util.List;

public class SignupFormServiceResult extends ServiceResult {
	public static class Create extends SignupFormServiceResult {}

	public static class Update extends SignupFormServiceResult {}

	public static class Read extends SignupFormServiceResult {
		public Long total;
		public List<SignupFormInfo> list;
	}

	public static class Delete extends SignupFormServiceResult {}

	public static class Signup extends Create {
		public String html;
	}

	public static class Approve extends Update {}
}
