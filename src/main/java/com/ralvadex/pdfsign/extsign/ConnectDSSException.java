/*
 * Checked exception with only the implicit no-argument constructor, carrying no message.
 */
package com.ralvadex.pdfsign.extsign;

public class ConnectDSSException extends Exception {

	private static final long serialVersionUID = 822859842830313322L;

}
