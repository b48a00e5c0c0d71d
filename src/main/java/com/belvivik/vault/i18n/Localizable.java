/*
 * Implemented by models that rebuild their shown text from stored raw values.
 */
package com.belvivik.vault.i18n;

public interface Localizable {
	void setText();
}
