/*
 * Single-method callback taking a DialogEvent; DialogParameter stores one for each button.
 */
package com.belvivik.vault.dialog;

public interface DialogEventHandler {
	public void handle(DialogEvent event);
}
