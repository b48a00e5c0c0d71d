/*
 * Checked exception without declared constructors, so it holds no message or cause.
 */
package com.ralvadex.pdfsign.extsign;

public class SignDSSException extends Exception {

	private static final long serialVersionUID = 979859842830313257L;

}
