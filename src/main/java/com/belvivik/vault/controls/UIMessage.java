package com.belvivik.vault.controls;

import com.belvivik.vault.i18n.TextHelper;

/**
 * Message bean used by message helper as general message object.
 */
public class UIMessage {

	private Level level;
	private String msg;
	private Object[] args;

	/**
	 * Create the message with specified message detail.
	 *
	 * @param level This determines the style of the message. i.e NOTIFICATION.
	 * @param msg this is the translation key used in {@link TextHelper#get(String, Object...)}.
	 */
	public UIMessage(Level level, String msg, Object... args) {
		this.level = level != null ? level : Level.NOTIFICATION;
		this.msg = msg;
		this.args = args;
	}

	public Level getLevel() {
		return level;
	}

	/**
	 * Retrieve the string message for GUI displaying.
	 */
	public String getMessage() {
		return TextHelper.get(msg, args);
	}

	public static enum Level {
		NOTIFICATION,
		WARNING
	}
}
