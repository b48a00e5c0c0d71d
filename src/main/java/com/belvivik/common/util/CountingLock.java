package com.belvivik.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Delegate class to synchronize various actions on same "key".
 * Besides, if necessary, this class can also track how many threads are using the lock.
 * Null or empty keys get a fresh lock object that is not tracked.
 *
 */
public class CountingLock {
	
	private Map<String, Integer> counter = new HashMap<String, Integer>();
	private Map<String, Object> locks = new HashMap<String, Object>();
	
	/**
	 * This method tries to obtain a lock based on given key. If no such lock, a new one will be created and returned.
	 * 
	 * <pre>
	 * For each thread, use this method to create/get a lock to synchronize the resources.
	 * Each key represents an unique lock on its on definition.
	 * After using the lock, threads should call releaseLock( key ) to get rid of overlocking.
	 * </pre>
	 * 
	 * @param key lock key
	 * @return an object that can be used to synchronized
	 */
	public synchronized Object getLock( String key ) {
		if ( StringUtil.isNullOrEmpty( key ) ) {
			return new Object();
		}
		
		Object lock = locks.get( key );
		
		if ( lock == null ) {
			lock = new Object();
			locks.put( key, lock );
		}
		
		Integer count = counter.get( key );
		if ( count == null ) {
			count = 1;
		}
		else {
			count = count.intValue() + 1;
		}
		counter.put( key, count );
		
		return lock;
	}
	
	/**
	 * This method releases the lock binding to given key.
	 * 
	 * <pre>
	 * Once synchronization is done, remember to call this this method to release the bounded lock.
	 * Locks not used any more are removed, to avoid "over locking" on keys of same name.
	 * </pre>
	 * 
	 * @param key lock key
	 */
	public synchronized void releaseLock( String key ) {
		if ( StringUtil.isNullOrEmpty( key ) ) {
			return;
		}
		
		Integer count = counter.get( key );
		if ( count == null ) {
			return;
		}
		else {
			count = count.intValue() - 1;
		}
		
		if ( count.intValue() == 0 ) {
			counter.remove( key );
			locks.remove( key );
		}
		else {
			counter.put( key, count );
		}
	}
	
	/**
	 * Query the number of times a lock with given key has been acquired and not yet released
	 */
	public synchronized int count( String key ) {
		Integer count = counter.get( key );
		return count == null? 0 : count.intValue();
	}
	
	/**
	 * Query the size of active locks
	 */
	public synchronized int size() {
		return locks.size();
	}
}
