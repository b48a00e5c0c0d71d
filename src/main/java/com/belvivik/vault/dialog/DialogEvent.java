/*
 * Carries which dialog button was chosen, as the OK or CANCEL code.
 */
package com.belvivik.vault.dialog;

public class DialogEvent {
	public static final int OK = 1;
	public static final int CANCEL = 2;
	protected int type;
	public DialogEvent(int type) {
		this.type = type;
	}
	public int getType() {
		return this.type;
	}
}
