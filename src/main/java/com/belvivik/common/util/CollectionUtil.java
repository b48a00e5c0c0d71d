/*
 * Static helpers that search, filter, map and merge collections through caller-supplied Predicate,
 * Selector and Processor callbacks. findAll and toList both delegate to select, which drops any
 * null the selector returns, so their results never hold null elements. exists relies on findFirst
 * returning null when nothing matches. Most helpers return null or do nothing when a collection or
 * callback argument is null.
 */
package com.belvivik.common.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollectionUtil {
	
	/**
	 * Returns a new list of matching elements; a null element is dropped even if the predicate
	 * accepts it.
	 */
	public static <T, R extends Collection<T>> List<T> findAll( R list, final Predicate<T> predicate ) {
		if ( list == null || predicate == null ) {
			return null;
		}
		
		return CollectionUtil.select( list, new Selector<T, T>() {
			@Override
			public T select( T o ) {
				return predicate.of( o )? o : null;	
			}
		});
	}
	
	/**
	 * Returns null both when nothing matches and when the match is a null element.
	 */
	public static <T, R extends Collection<T>> T findFirst( R list, Predicate<T> predicate ) {
		if ( list == null || predicate == null ) {
			return null;
		}
		
		for ( T o : list ) {
			if ( predicate.of( o ) ) {
				return o;
			}
		}
		
		return null;
	}
	
	/**
	 * A matching null element counts as absent.
	 */
	public static <T, R extends Collection<T>> boolean exists( R list, Predicate<T> predicate ) {
		return findFirst( list, predicate ) != null;
	}
	
	/**
	 * An empty array returns null and leaves the list untouched.
	 */
	public static <T, R extends Collection<T>> R add( R list, T[] objs ) {
		if ( list == null || objs == null || objs.length <= 0 ) {
			return null;
		}
		
		for ( T o : objs ) {
			list.add( o );
		}
		
		return list;
	}
	
	/**
	 * For inputs "a", "b" and a selector mapping "b" to null, the result is ["a"].
	 */
	public static <T, R> List<R> select( Collection<T> tList, Selector<T, R> selector ) {
		if ( tList == null || selector == null )
			return null;
		List<R> result = new LinkedList<R>();
		for ( T t : tList ) {
			R r = selector.select( t );
			if ( r != null ) {
				result.add( r );
			}
		}
		return result;
	}
	
	/**
	 * Copies the collection in iteration order, without its null elements.
	 */
	public static <T> List<T> toList( Collection<T> tList ) {
		List<T> list = select( tList, new Selector<T, T>() {
			@Override
			public T select( T o ) {
				return o;
			}
		});
		
		return list;
	}
	
	public static <T> void process( Collection<T> tList, Processor<T> p ) {
		if ( tList ==  null || p == null ) return;
		for ( T t : tList ) {
			p.process( t );
		}
	}
	
	/**
	 * Null keys are skipped but null values are stored, and for duplicate keys the later element
	 * wins.
	 */
	public static <T, K, V> Map<K, V> toMap( Collection<T> tList, Selector<T, K> kSelector, Selector<T, V> vSelector ) {
		if ( tList == null || kSelector == null || vSelector == null ) {
			return null;
		}
		
		Map<K, V> rs = new HashMap<K, V>();
		for ( T t : tList ) {
			K k = kSelector.select( t );
			V v = vSelector.select( t );
			if ( k != null ) {
				rs.put( k, v );
			}
		}
		
		return rs;
	}
	
	/**
	 * Which element is first depends on the collection's iterator order.
	 */
	public static <T> T firstOf( Collection<T> tList ) {
		return tList == null || tList.isEmpty()? null : tList.iterator().next();
	}
	
	public static boolean isNullOrEmpty( Collection<?> tList ) {
		return tList == null || tList.isEmpty();
	}
	
	public static <T> void merge( List<T> main, List<T> minor ) {
		if ( main == null 
			|| minor == null 
			|| minor.size() == 0 ) {
			return;
		}
		
		for ( T t : minor ) {
			main.add( t );
		}
	}
	
	/**
	 * Entries from minor overwrite those in main that have the same key.
	 */
	public static <K, V> void merge( Map<K, V> main, Map<K, V> minor ) {
		if ( minor == null 
			|| main == null 
			|| minor.size() == 0 ) {
			return;
		}
		
		for ( K key : minor.keySet() ) {
			main.put( key, minor.get( key ) );
		}
	}
}
