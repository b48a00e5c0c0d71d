/*
 * Static helpers that build and filter HashSets, following the same pattern as ListUtil but for
 * sets. select and findAll drop null selector results and duplicates. Every from overload returns
 * a non-null set; the single- and two-collection forms funnel into the list-of-collections
 * overload with nulls excluded.
 */
package com.belvivik.common.util;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SetUtil {

	public static <T, R> Set<R> select(Set<T> set, Selector<T, R> selector) {
		if (set == null || selector == null)
			return null;

		Set<R> result = new HashSet<R>();

		for (T item : set) {
			R r = selector.select(item);
			if (r != null)
				result.add(r);
		}

		return result;
	}

	public static <T> int count(Set<T> set) {
		return set == null ? 0 : set.size();
	}

	public static <T> int count(Set<T> source, Predicate<T> predicate) {
		if (source == null || predicate == null)
			return 0;

		// findAll never returns null here because both arguments were already checked.
		Set<T> set = findAll(source, predicate);
		return set == null ? 0 : set.size();
	}

	public static <T> Set<T> findAll(Set<T> set, final Predicate<T> predicate) {
		if (set == null || predicate == null)
			return null;

		return select(set, new Selector<T, T>() {

			@Override
			public T select(T obj) {
				return predicate.of(obj) ? obj : null;
			}

		});
	}

	/**
	 * Varargs form, so from(a, b, c) collects the arguments into a set and drops nulls.
	 */
	@SafeVarargs
	public static <T> Set<T> from(T... array) {
		return from(array, false);
	}
	
	public static <T> Set<T> from(T[] array, boolean allowNull) {
		Set<T> set = new HashSet<T>();

		if (array == null || array.length == 0)
			return set;

		for (T item : array) {
			// With allowNull true, null elements are kept, though the set holds at most one null.
			if (allowNull || item != null)
				set.add(item);
		}

		return set;
	}

	public static <T> Set<T> from(Collection<T> collection) {
		List<Collection<T>> list = new LinkedList<Collection<T>>();
		list.add(collection);
		return from(list, false);
	}

	public static <T> Set<T> from(Collection<T> c1, Collection<T> c2) {
		List<Collection<T>> list = new LinkedList<Collection<T>>();
		list.add(c1);
		list.add(c2);		
		return from(list, false);
	}

	/**
	 * Null collections in the list are skipped, and duplicates across collections merge, so [1, 2]
	 * and [2, 3] give {1, 2, 3}.
	 */
	public static <T> Set<T> from(List<Collection<T>> list, boolean allowNull) {
		Set<T> set = new HashSet<T>();

		if (list == null || list.isEmpty())
			return set;

		for (Collection<T> c : list) {
			if (c == null)
				continue;

			for (T item : c) {

				if (!allowNull && item == null)
					continue;

				set.add(item);
			}
		}

		return set;
	}
	
}
