/*
 * Contract for an active, selectable locale drawn from a supported set, for messages looked up by
 * key and formatted with arguments, and for registering listeners of locale changes.
 */
package com.belvivik.vault.i18n;

import java.io.Serializable;
import java.util.Collection;
import java.util.Locale;

public interface ResourceBundleHandler extends Serializable {

	Locale getActiveLocale();
	void setActiveLocale(Locale locale) throws IllegalArgumentException;
	Collection<Locale> getSupportedLocales();
	String getResourceBundleMessage(String key, Object... args)
			throws IllegalStateException;
	void addListener(LocaleChangeListener listener);
	void removeListener(LocaleChangeListener listener);
}
