/*
 * Builds a confirmation dialog: each constructor hands the header and message to a new
 * DialogParameter, then replaces the OK caption with the text TextHelper returns for the key
 * confirm.
 */
package com.belvivik.vault.dialog;

import com.belvivik.vault.i18n.TextHelper;

public class Confirm extends Dialog {
	private static final long serialVersionUID = 1L;

	public Confirm(String message) {
		// With no header given, the lowercase literal confirm becomes the header.
		super(new DialogParameter("confirm", message));
		this.getDialogParameter().setOkButtonCaption(TextHelper.get("confirm"));
	}

	public Confirm(String header, String message) {
		super(new DialogParameter(header, message));
		this.getDialogParameter().setOkButtonCaption(TextHelper.get("confirm"));
	}

	public Confirm(DialogSource source, String message) {
		super(new DialogParameter(source, "confirm", message));
		this.getDialogParameter().setOkButtonCaption(TextHelper.get("confirm"));
	}

	public Confirm(DialogSource source, String header, String message) {
		super(new DialogParameter(source, header, message));
		this.getDialogParameter().setOkButtonCaption(TextHelper.get("confirm"));
	}
}
