/*
 * A dialog that only informs: the header is fixed to Alert, and the cancel button is hidden once
 * built.
 */
package com.belvivik.vault.dialog;

public class Alert extends Dialog {
	private static final long serialVersionUID = 1L;

	public Alert(String message) {
		super(new DialogParameter("Alert", message));
		init();
	}

	public Alert(DialogSource source, String message) {
		super(new DialogParameter(source, "Alert", message));
		init();
	}

	private void init() {
		setCancelButtonVisible(false);
		setOpacity(1);
	}
}
