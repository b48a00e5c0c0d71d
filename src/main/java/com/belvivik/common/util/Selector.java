/*
 * Maps one object to a result, where the select helpers of ListUtil and SetUtil treat a null
 * result as "skip". The nested classes either pass through objects whose id or uuid equals a given
 * value, or extract the id, parent or uuid. FieldExtractor reads a property by finding and calling
 * a matching public getter through reflection.
 */
package com.belvivik.common.util;

import com.belvivik.common.data.IdObject;
import com.belvivik.common.data.UuidObject;

import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public interface Selector<T, R> {
	R select(T object);
	
	public static class IdSelector<T extends IdObject> implements Selector<T, T>{

		private String id;
		
		public IdSelector(String id) {
			this.id = id;
		}
		
		@Override
		public T select(T object) {
			// Returning the object itself or null lets select act as a filter; a null id matches
			// nothing.
			if (id != null && id.equals(object.getId()))
				return object;
			else
				return null;
		}
	}
	
	public static class UuidSelector<T extends UuidObject> implements Selector<T, T>{

		private String uuid;
		
		public UuidSelector(String uuid) {
			this.uuid = uuid;
		}
		
		@Override
		public T select(T object) {
			if (uuid != null && uuid.equals(object.getUuid()))
				return object;
			else
				return null;
		}
	}
	
	public static class IdExtractor<T extends IdObject> implements Selector<T, String> {

		@Override
		public String select(T object) {
			if (object == null)
				return null;
			else				
				return object.getId();
		}
	}
	
	public static class ParentExtractor<T extends IdObject> implements Selector<T, String> {

		@Override
		public String select(T object) {
			if (object == null)
				return null;
			else				
				return object.getParent();
		}
	}
	
	
	public static class UuidExtractor<T extends UuidObject> implements Selector<T, String> {

		@Override
		public String select(T object) {
			if (object == null)
				return null;
			else				
				return object.getUuid();
		}
	}
	
	public static class FieldExtractor<T, R> implements Selector<T, R> {
		private static final Logger logger = LogManager.getLogger(FieldExtractor.class);		
		
		protected String field;
		protected Class<R> returnType;
		
		/**
		 * The field is lower-cased so that matching against getter names ignores case; "userName"
		 * matches both getUsername and getUserName.
		 */
		public FieldExtractor(String field, Class<R> returnType) {
			if (field != null)
				this.field = field.toLowerCase();
			
			if (returnType != null)
				this.returnType = returnType;
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public R select(T object) {			
			// A null field or type left by the constructor makes every call return null.
			if (object == null || StringUtil.isNullOrEmpty(field) || returnType == null)
				return null;			
			
			Class<?> clazz = object.getClass();
			// getMethods lists only public methods, inherited ones included.
			Method[] methods = clazz.getMethods();
			
			for (Method m : methods) {
				// check the name is "getField"
				String methodName = m.getName();

				if (methodName == null || !methodName.startsWith("get")) {    // not a getter
					continue;
				} if (!field.equals(methodName.substring(3).toLowerCase())) { // name mismatch
					continue;
				}
				
				// verify no parameter
				Class<?>[] parameterTypes = m.getParameterTypes();
				if (parameterTypes == null || parameterTypes.length > 0) { 
					continue;
				}
				
				// check return type
				Class<?> rt = m.getReturnType();
				// Getters returning a subtype pass, such as Integer for Number, but a primitive
				// int return does not match Integer.class.
				if (rt == null || !returnType.isAssignableFrom(rt)) {
					continue;
				}
				
				// invoke
				try {
					// If the call throws, the failure is logged and the loop tries the remaining
					// methods; null means no usable getter or a null value.
					return (R)m.invoke(object, (Object[])null);
				} catch (Exception e) {
					logger.warn("Failed to invoke {} on {}", methodName, clazz.getSimpleName(), e);
				}				
			}
			
			return null;
		}
		
	}	
}
