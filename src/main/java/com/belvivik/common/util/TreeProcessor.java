/*
 * Callback for visiting a tree node, given its parent, depth and leaf flag.
 */
package com.belvivik.common.util;

public interface TreeProcessor<T> {
	public boolean process(T node, T parent, int lvl, boolean leaf);
}
