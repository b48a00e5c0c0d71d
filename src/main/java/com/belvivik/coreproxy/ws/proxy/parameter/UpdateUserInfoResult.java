/*
 * Result of a user info update, listing integer validation error codes.
 */
package com.belvivik.coreproxy.ws.proxy.parameter;

import java.util.LinkedList;
import java.util.List;

public class UpdateUserInfoResult extends ServiceProxyResult {
	private List<Integer> validationErrors = new LinkedList<Integer>();

	public List<Integer> getValidationErrors() {
		return validationErrors;
	}

	/**
	 * Unlike the initial empty list, a null passed here is stored, so getValidationErrors can then
	 * return null.
	 */
	public void setValidationErrors(List<Integer> validationErrors) {
		this.validationErrors = validationErrors;
	}
}
