/*
 * Static helpers that report messages to the user. The showError overloads look up the text for a
 * key through TextHelper, substituting any arguments, and open an Alert, owned by the given
 * DialogSource when one is passed. Notifications and warnings pass the key and arguments straight
 * to the MainUI singleton.
 */
package com.belvivik.vault;

import com.belvivik.vault.dialog.Alert;
import com.belvivik.vault.dialog.DialogSource;
import com.belvivik.vault.i18n.TextHelper;

public class ErrorDisplay {

	public static void showError(String key){
		String msg = TextHelper.get(key);	
		
		new Alert(msg).show();
	}
	
	public static void showError(String key, Object... args){
		String msg = TextHelper.get(key, args);
		
		new Alert(msg).show();
	}
	
	public static void showError(DialogSource parent, String key){
		String msg = TextHelper.get(key);
		
		new Alert(parent, msg).show();
	}
	
	public static void showError(DialogSource parent, String key, Object... args){
		String msg = TextHelper.get(key, args);
		
		new Alert(parent, msg).show();
	}

	public static void showNotification(String key, Object... args) {
		MainUI.getInstance().showNotification(key, args);
	}

	public static void showWarning(String key, Object... args) {
		MainUI.getInstance().showWarning(key, args);
	}
}
