/*
 * Checked exception that wraps the cause when PdfBoxSignPdf fails to build a signer.
 */
package com.ralvadex.pdfsign.pdflib.pdfbox;

public class InstantiatePdfBoxException extends Exception {
	public InstantiatePdfBoxException(Throwable cause) {
		super(cause);
	}

	private static final long serialVersionUID = 733859842830313342L;

}
