/*
 * Static text helpers: message lookup through the ResourceBundleManager singleton that falls back
 * to the key itself, status messages built from a numeric code, and trimming a string until its
 * rendered JavaFX width fits a limit.
 */
package com.belvivik.vault.i18n;

import com.belvivik.common.util.StatusCode;
import com.belvivik.common.util.StringUtil;

import javafx.scene.text.Text;

public class TextHelper {
	public static String get(String key, Object... args) {
		// An empty or null result means no usable text, so the key is shown instead, e.g.
		// "doc.signed" stays "doc.signed".
		String text = ResourceBundleManager.getInstance().getResourceBundleMessage(key, args);
		if (StringUtil.isNullOrEmpty(text)) {
			return key;
		}
		
		return text;
	}

	public static String getStatus(String status, int statusNumber) {
		// The code number, turned into text by StatusCode, becomes the single format argument of
		// the message named by status.
		return get(status, StatusCode.toString(statusNumber));
	}

	public static String trim(String text, double width) {
		// Strings of five characters or fewer, and non-positive widths, are returned unchanged.
		if (text == null || text.length() <= 5 || width <= 0 ) return text;

		int length = text.length();
		// Each pass measures the current text and, if it is too wide, shortens it by one
		// character; a 10-character string is tried at most five times, ending at length 5.
		while (length > 5) {
			length--;
			Text textNode = new Text(text);
			textNode.snapshot(null, null);
			double textWidth = textNode.getLayoutBounds().getWidth();
			if (textWidth <= width) return text;
			text = StringUtil.shorten(text, length);
		}

		return text;
	}
}
