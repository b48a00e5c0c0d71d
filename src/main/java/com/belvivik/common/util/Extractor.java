/*
 * Selector whose input and output are the same type.
 */
package com.belvivik.common.util;

public interface Extractor<T> extends Selector<T, T> {
}
