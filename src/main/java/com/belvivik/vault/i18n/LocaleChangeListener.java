/*
 * Serializable callback that receives both the previous and the new Locale.
 */
package com.belvivik.vault.i18n;

import java.io.Serializable;
import java.util.Locale;

public interface LocaleChangeListener extends Serializable {
	void localeChanged(Locale oldLocale, Locale newLocale);
}
