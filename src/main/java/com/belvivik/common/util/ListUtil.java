/*
 * Static helpers over lists that filter, map and search through the Predicate and Selector
 * callbacks and treat null inputs leniently. findAll and count build on select, which drops any
 * null selector result. findLast walks a reversed copy built by Reversed. A null list or callback
 * yields null, 0 or no action, whereas from(Collection) and from(T) return an empty list instead.
 */
package com.belvivik.common.util;

import com.belvivik.common.data.IdObject;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ListUtil {

	/**
	 * Items that are null or have a null id are skipped; on duplicate ids the later item
	 * overwrites, so a(id "1") then b(id "1") maps "1" to b.
	 */
	public static <T extends IdObject> Map<String, T> toIdMap(List<T> list) {
		if (list == null)
			return null;

		Map<String, T> result = new HashMap<String, T>();

		for (IdObject item : list) {
			if (item == null || item.getId() == null)
				continue;

			result.put(item.getId(), (T) item);
		}

		return result;
	}

	public static <T> int count(List<T> list) {
		return list == null ? 0 : list.size();
	}

	public static <T> int count(List<T> source, Predicate<T> predicate) {
		if (source == null || predicate == null)
			return 0;

		// findAll cannot return null here because both arguments were already checked, so this
		// counts the matches that select kept.
		List<T> list = findAll(source, predicate);
		return list == null ? 0 : list.size();
	}

	public static <T> List<T> findAll(List<T> list, final Predicate<T> predicate) {
		if (list == null || predicate == null)
			return null;

		return select(list, new Selector<T, T>() {

			@Override
			public T select(T obj) {
				// Returning null makes select drop the item, so only matches survive; a null item
				// that the predicate accepts is dropped as well.
				return predicate.of(obj) ? obj : null;
			}

		});
	}	

	public static <T> T findFirst(List<T> list, Predicate<T> predicate) {
		if (list == null || predicate == null)
			return null;

		for (T item : list) {
			if (predicate.of(item))
				return item;
		}

		return null;
	}
	
	public static <T> T findLast(List<T> list, Predicate<T> predicate) {
		if (list == null || predicate == null)
			return null;

		// Iterating a reversed copy makes the first match found the last one in the original
		// order, at the cost of an O(n) copy.
		for (T item : reversed(list)) {
			if (predicate.of(item))
				return item;
		}

		return null;
	}

	/**
	 * Null selector results are skipped, so a selector doubles as a filter; the result is a new
	 * LinkedList in source order.
	 */
	public static <T, R> List<R> select(List<T> list, Selector<T, R> selector) {
		if (list == null || selector == null)
			return null;

		List<R> result = new LinkedList<R>();

		for (T item : list) {
			R r = selector.select(item);
			if (r != null)
				result.add(r);
		}

		return result;
	}

	/**
	 * Same as select but collected into a HashSet, so equal results collapse into one and source
	 * order is lost.
	 */
	public static <T, R> Set<R> selectUnique(List<T> list, Selector<T, R> selector) {
		if (list == null || selector == null)
			return null;

		Set<R> result = new HashSet<R>();

		for (T item : list) {
			R r = selector.select(item);
			if (r != null)
				result.add(r);
		}

		return result;
	}

	public static <T> void process(List<T> list, Processor<T> processor) {
		if (list == null || processor == null)
			return;

		for (T item : list) {
			processor.process(item);
		}
	}

	/**
	 * Null elements of the array are still added, and the list must accept additions.
	 */
	public static <T> void addArray(List<T> list, T[] array) {
		if (list == null || array == null || array.length <= 0)
			return;

		for (T item : array)
			list.add(item);
	}

	public static <T> List<T> from(Collection<T> collection) {
		List<T> list = new LinkedList<T>();

		if (collection != null) {
			for (T item : collection) {
				list.add(item);
			}
		}

		return list;
	}

	/**
	 * A null item yields an empty list rather than a list holding null.
	 */
	public static <T> List<T> from(T item) {
		List<T> list = new LinkedList<T>();

		if (item != null)
			list.add(item);

		return list;
	}

	/**
	 * Unlike the other from overloads, a null array gives null instead of an empty list; null
	 * elements are kept.
	 */
	public static <T> List<T> from(T[] array) {
		if (array == null)
			return null;

		List<T> list = new LinkedList<T>();

		for (T item : array)
			list.add(item);

		return list;
	}

	public static <T> Reversed<T> reversed(List<T> list) {
		return new Reversed<T>(list);
	}

	public static class Reversed<T> extends LinkedList<T> {
		private static final long serialVersionUID = 1L;

		/**
		 * Each element is inserted at index 0, so [a, b, c] becomes [c, b, a]; the copy is
		 * detached, and a null source gives an empty list.
		 */
		public Reversed(List<T> list) {
			if (list != null) {
				for (T item : list) {
					add(0, item);
				}
			}
		}
	}
	
	public static <T> T firstOf(List<T> list) {
		if (list == null || list.isEmpty())
			return null;
		
		return list.get(0);
	}
	
	public static <T> T lastOf(List<T> list) {
		if (list == null || list.isEmpty())
			return null;
		
		// The emptiness check above keeps the index from becoming -1.
		return list.get(list.size() - 1);
	}
	
	public static boolean isNullOrEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}	
}
