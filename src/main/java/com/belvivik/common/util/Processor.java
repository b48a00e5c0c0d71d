/*
 * Callback that ListUtil.process runs once for each list element.
 */
package com.belvivik.common.util;

public interface Processor<T> {
	void process(T t);
}
