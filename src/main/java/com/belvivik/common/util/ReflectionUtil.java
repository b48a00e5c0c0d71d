/*
 * Finds public JavaBean-style accessors by field name and calls them through reflection. getValue
 * and setValue resolve the method through getGetter or getSetter and then invoke it on the given
 * object. Failures are logged and reported as null or false instead of being thrown.
 */
package com.belvivik.common.util;

import java.lang.reflect.Method;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReflectionUtil {
	private static final Logger logger = LogManager.getLogger(ReflectionUtil.class);

	@SuppressWarnings("unchecked")
	public static <T> T getValue(Object obj, Class<?> objectType, String fieldName, Class<T> fieldType) {	
		if (objectType == null || StringUtil.isNullOrEmpty(fieldName) || fieldType == null) {
			logger.warn("Object type, field name and field type cannot be empty.");
			return null;
		}
		
		Method getter = ReflectionUtil.getGetter(objectType, fieldName, fieldType);
		if (getter == null) {
			logger.warn("Getter for {} not found in {}.", fieldName, fieldType);
			return null;
		}
		
		try {
			// For a primitive fieldType the cast is skipped, because int.class.cast of an Integer
			// throws ClassCastException; the boxed result is returned through the unchecked cast
			// instead.
			return (T)(fieldType.isPrimitive() ? getter.invoke(obj) : fieldType.cast(getter.invoke(obj)));			
		} catch (Exception e) {
			logger.warn("Failed to get value from getter {} in {}", getter.getName(), e, fieldType);
			return null;
		} 
	}

	public static boolean setValue(Object obj, Class<?> objectType, String fieldName, Class<?> fieldType, Object fieldValue) {
		if (objectType == null || StringUtil.isNullOrEmpty(fieldName)) {
			logger.warn("Object type and field name cannot be empty.");
			return false;
		}
		
		Method setter = ReflectionUtil.getSetter(objectType, fieldName, fieldType);
		if (setter == null) {
			logger.warn("Setter for {} not found in {}.", fieldName, fieldType);
			return false;
		}
		
		try {
			Class<?>[] paramTypes = setter.getParameterTypes();
			// As in getValue, a primitive parameter type takes the value unchecked, and invoke
			// unboxes it, so a wrong wrapper type fails inside invoke.
			setter.invoke(obj, paramTypes[0].isPrimitive() ? fieldValue : paramTypes[0].cast(fieldValue));
			return true;
		} catch (Exception e) {		
			logger.warn("Failed to invoke setter {}({})", setter.getName(), fieldType, e);
			return false;
		} 
	}
	
	public static Method getSetter(Class<?> objectType, String fieldName, Class<?> fieldType) {
		if (objectType == null || StringUtil.isNullOrEmpty(fieldName)) {
			logger.warn("Object type and field cannot be empty.");
			return null;
		}
		
		// Only the first letter is capitalized, e.g. "userName" gives "setUserName"; empty names
		// were rejected above, so substring is safe.
		String methodName = "set" + fieldName.substring(0, 1).toUpperCase()	+ fieldName.substring(1);
		Method method = null;

		try {
			// Without a type, the first public one-argument method with that name in getMethods()
			// order is taken, and that order is not specified when setters are overloaded.
			if (fieldType == null) {
				Method[] methods = objectType.getMethods();
				
				for (Method m : methods) {
					if (m != null && m.getName().equals(methodName) && m.getParameterTypes().length == 1) {
						method = m;
						break;
					}
				}
			} else {
				method = objectType.getMethod(methodName, fieldType);
			}
		} catch (NoSuchMethodException e) {
			logger.trace("Setter {}({}) doesn't exist.", methodName, fieldType);
		} catch (SecurityException e) {
			logger.trace("Setter {}({}) not accessible.", methodName, fieldType);
		} catch (Exception e) {
			logger.debug("Faied to find setter for field {}", fieldName, e);
		}
		
		if (method == null) { // log when not found
			logger.debug("Failed to find setter for field={}, type={}", fieldName, fieldType);
		}

		return method;
	}

	public static Method getGetter(Class<?> objectType, String fieldName, Class<?> fieldType) {
		if (objectType == null || StringUtil.isNullOrEmpty(fieldName)) {
			logger.warn("Object type and field cannot be empty.");
			return null;
		}
		
		String methodName = "get" + fieldName.substring(0, 1).toUpperCase()	+ fieldName.substring(1);
		Method method = null;

		try {
			method = objectType.getMethod(methodName);
			
			// The return type must be assignable to fieldType, e.g. fieldType Number accepts a
			// getter returning Integer; isAssignableFrom does no boxing, so Integer.class fails
			// against an int getter.
			if (fieldType != null && !fieldType.isAssignableFrom(method.getReturnType())) {
				logger.warn("Return type mismatch for {}", methodName);
				return null;
			}
			
			return method;
		} catch (NoSuchMethodException e) {
			logger.trace("Getter {} doesn't exist.", methodName);
			return null;
		} catch (SecurityException e) {
			logger.trace("Getter {} not accessible.", methodName);
			return null;
		} catch (Exception e) {
			logger.debug("Faied to find getter for field {}", fieldName, e);
			return null;
		}
	}
}
