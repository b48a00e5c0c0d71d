/*
 * Anything that can supply the DialogHelper that dialogs created from it should use.
 */
package com.belvivik.vault.dialog;

public interface DialogSource {
	public DialogHelper getDialogHelper();
}
