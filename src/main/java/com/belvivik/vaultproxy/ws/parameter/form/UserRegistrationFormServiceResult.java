/*
 * Result types paired by name with the user-registration requests: Read carries a total and a list
 * of UserRegistrationFormInfo in public fields, while UserRegistration, UpdateInfo and Approve
 * each extend Update and, like Create and Delete, add no fields.
 */
package com.belvivik.vaultproxy.ws.parameter.form;

import com.belvivik.coreproxy.ws.parameter.ServiceResult;
import com.belvivik.vaultproxy.ws.data.UserRegistrationFormInfo;

import java.util.List;

public class UserRegistrationFormServiceResult extends ServiceResult {
	public static class Create extends UserRegistrationFormServiceResult {}

	public static class Update extends UserRegistrationFormServiceResult {}

	public static class Read extends UserRegistrationFormServiceResult {
		public Long	total;
		public List<UserRegistrationFormInfo>	list;
	}

	public static class Delete extends UserRegistrationFormServiceResult {}

	public static class UserRegistration extends Update {}

	public static class UpdateInfo extends Update {}

	public static class Approve extends Update {}
}
