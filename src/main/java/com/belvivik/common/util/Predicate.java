/*
 * Boolean test on one object, with two ready-made tests that match by id or by uuid.
 */
package com.belvivik.common.util;

import com.belvivik.common.data.IdObject;
import com.belvivik.common.data.UuidObject;

public interface Predicate<T> {
	boolean of(T object);
	
	public static class IdPredicate<D extends IdObject> implements Predicate<D> {

		protected String id;
		
		public IdPredicate(String id) {
			this.id = id;
		}
		
		@Override
		public boolean of(D object) {
			// A null expected id or a null object never matches, so new IdPredicate(null) rejects
			// everything.
			return id != null && object != null && id.equals(object.getId());
		}
	}
	
	public static class UuidPredicate<D extends UuidObject> implements Predicate<D> {

		protected String uuid; 
	
		public UuidPredicate(String uuid) {
			this.uuid = uuid;
		}
		
		@Override
		public boolean of(D object) {
			return uuid != null && object != null && uuid.equals(object.getUuid());
		}
	}
	
}
