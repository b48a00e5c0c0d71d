/*
 * Static helpers that walk a map's entry set and pass each key and value to a callback. getKeyList
 * and getValueList are select with a selector that returns the key or the value. A null map or
 * callback yields null or no action.
 */
package com.belvivik.common.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MapUtil {

	public interface Processor<K, V> {
		void process(K k, V v);
	}

	public interface Selector<K, V, R> {
		R select(K k, V v);
	}

	/**
	 * Null selector results are dropped, so getValueList omits null values and getKeyList omits a
	 * null key; order follows the map's iteration order.
	 */
	public static <K, V, R> List<R> select(Map<K, V> map, Selector<K, V, R> selector) {
		if (map == null || selector == null)
			return null;

		List<R> result = new LinkedList<R>();

		for (Map.Entry<K, V> entry : map.entrySet()) {
			R r = selector.select(entry.getKey(), entry.getValue());
			if (r != null)
				result.add(r);
		}

		return result;
	}

	public static <K, V> void process(Map<K, V> map, Processor<K, V> processor) {
		if (map == null || processor == null)
			return;

		for (Map.Entry<K, V> entry : map.entrySet()) {
			processor.process(entry.getKey(), entry.getValue());
		}
	}

	public static <K, V> List<K> getKeyList(Map<K, V> map) {
		return select(map, new Selector<K, V, K>() {

			@Override
			public K select(K k, V v) {
				return k;
			}
		});
	}

	public static <K, V> List<V> getValueList(Map<K, V> map) {
		return select(map, new Selector<K, V, V>() {

			@Override
			public V select(K k, V v) {
				return v;
			}
		});
	}

	/**
	 * Returns the entry from the map's own entry set; a null or empty map gives null before the
	 * predicate is used.
	 */
	public static <K, V> Map.Entry<K, V> findFirst(Map<K, V> map, Predicate<Map.Entry<K, V>> predicate) {
		if (map == null || map.isEmpty())
			return null;

		for (Map.Entry<K, V> entry : map.entrySet()) {
			if (predicate.of(entry))
				return entry;
		}

		return null;
	}
}
