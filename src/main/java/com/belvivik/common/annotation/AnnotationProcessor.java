package com.belvivik.common.annotation;

import com.belvivik.common.util.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class processes fields/methods of an object or annotation of a class and process the annotation. 
 *
 */
public class AnnotationProcessor {
	private static final Logger logger = LogManager.getLogger(AnnotationProcessor.class);
	
	/**
	 * This interface defines an interface to process an annotated class
	 * @param <A> the annotation class
	 */
	public static interface AnnotatedClassProcessor<A extends Annotation> {
		/**
		 * Process an annotated class.
		 * @param theClass
		 * @param annotation
		 * @return
		 */
		boolean process(Class<?> theClass, A annotation);
	}
	
	/**
	 * This interface defines an interface to process an annotated property.
	 * @param <A> the annotation class
	 */
	public static interface AnnotatedPropertyProcessor<A extends Annotation> {
		/**
		 * This method is called whenever a property with an annotation is found.
		 * @param annotation
		 * @param propertyName
		 * @param value
		 * @return
		 */
		boolean process(A annotation, String propertyName, Object value);
	}

	/**
	 * This method will process properties annotated with an annotation. Methods are processed before fields. 
	 * @param target
	 * @param annotationClass	annotation class
	 * @param processor	annotation processor.
	 */
	public static <A extends Annotation> void processAnnotatedProperties(Object target, 
			Class<A> annotationClass, 
			AnnotatedPropertyProcessor<A> processor) {
		processAnnotatedProperties(null, target, annotationClass, processor);
	}
	
	/**
	 * This method will process properties annotated with an annotation. Methods are processed before fields.
	 * @param theClass
	 * @param annotationClass
	 * @param processor
	 */
	public static <A extends Annotation> void processAnnotatedProperties(Class<?> theClass, 
			Class<A> annotationClass, 
			AnnotatedPropertyProcessor<A> processor) {
		processAnnotatedProperties(theClass, null, annotationClass, processor);
	}
	
	/**
	 * When both are given, baseClass decides which members are scanned and target only supplies
	 * the values.
	 */
	public static <A extends Annotation> void processAnnotatedProperties(Class<?> baseClass,
			Object target,
			Class<A> annotationClass,
			AnnotatedPropertyProcessor<A> processor) {

		// do nothing if these parameters are missing
		if ((baseClass == null && target == null) || annotationClass == null || processor == null)
			return;

		logger.debug("Starting processing properties in {} annotated with {}",
				target != null ? target.getClass() : baseClass, annotationClass);

		// check annotation target
		boolean processField = false;
		boolean processMethod = false;

		// An annotation without @Target may be placed on both fields and methods, so both are
		// scanned; with @Target, only FIELD and METHOD count, and a TYPE-only annotation matches
		// nothing here.
		if (annotationClass.isAnnotationPresent(Target.class)) {

			var target2 = annotationClass.getAnnotation(Target.class);

			if (target2 != null) {
				for (var elemType : target2.value()) {
					if (elemType == ElementType.FIELD)
						processField = true;
					else if (elemType == ElementType.METHOD) {
						processMethod = true;
					}
				}
			}
		}
		else {
			processField = true;
			processMethod = true;
		}

		try {
			// check all the inherited classes
			var currentClass = baseClass == null ? target.getClass() : baseClass;
			// public members, inherited ones included, are all returned for the first class
			var firstClass = currentClass;
			while (currentClass != null && currentClass != Object.class) {

				// getMethods already returns every public method, inherited ones included, so
				// methods are read only for the first class; the loop still climbs the
				// superclasses up to, but not including, Object.
				if (processMethod && currentClass == firstClass) {
					var methods = currentClass.getMethods();

					for (var method : methods) {
						if (method.isAnnotationPresent(annotationClass)) {
							Annotation annotation = method.getAnnotation(annotationClass);
							// skip if annotation cannot be obtained
							if (annotation == null) {
								logger.warn("Unable to get annotation {} from method {}.", annotationClass, method);
								continue;
							}
							// methods must not take any parameters
							if (method.getParameterTypes().length > 0) {
								logger.warn("Method {} is annotated with {} but its parameter list is not empty", 
										method, 
										annotationClass);
								continue;
							}

							// With no target, an instance method yields a null value instead of
							// being invoked, while a static method is invoked with a null
							// receiver.
							processor.process(annotationClass.cast(annotation), 
									getPropertyName(annotation, method), 
									target == null && !Modifier.isStatic(method.getModifiers()) ? null : method.invoke(target));
						}
					}
				}

				if (processField && currentClass == firstClass) {
					Field[] fields = currentClass.getFields();

					for (Field field : fields) {
						
						if (field.isAnnotationPresent(annotationClass)) {
							Annotation annotation = field.getAnnotation(annotationClass);
							// skip if annotation cannot be obtained
							if (annotation == null) {
								logger.warn("Unable to get annotation {} from field {}.", annotationClass, field);
								continue;
							}

							var propName = getPropertyName(annotation, field);
							// In class-only mode the target is null, so field values always come
							// back null.
							var paramValue = getParamValue(target, currentClass, field, propName);

							processor.process(annotationClass.cast(annotation), propName, paramValue);
						}
					}
				}

				// get parent class
				currentClass = currentClass.getSuperclass();
			}
		}
		catch (Exception e) {
			// Any reflection failure ends the whole scan; properties already handed to the
			// processor stay processed.
			logger.warn("Failed to process annotated classes", e);
		}
	}
	
	// get property name from a getter method using a reflection.
	public static <A extends Annotation> String getPropertyName(A annotation, Method method) {
		return getPropertyName(annotation, method, null);
	}
	
	// get property name from a field using a reflection.
	public static <A extends Annotation> String getPropertyName(A annotation, Field field) {
		return getPropertyName(annotation, null, field);
	}
	
	@SuppressWarnings("rawtypes")
	public static <A extends Annotation> String getPropertyName(A annotation, Method method, Field field) {
		if (annotation == null)
			return null;
		
		// This is the annotation's runtime class; getMethod finds a "name" element only if the
		// annotation type declares one, otherwise the exception below is caught and the member
		// name is used.
		var annotationClass = annotation.getClass();
		
		String propertyName = null;
		
		// get property name from annotation
		try {
			var m = annotationClass.getMethod("name");
			
			if (m != null) {
				var n = m.invoke(annotation);
				if (n != null)
					propertyName = n.toString();
			}
		}
		catch (Exception e) {
			logger.debug("couldn't find name in annotation {}", annotationClass, e);
		}
		
		// A non-empty name given in the annotation wins over the member name.
		if (!StringUtil.isNullOrEmpty(propertyName)) {
			return formatName(propertyName);
		}
		
		// get property name from method
		try {
			if (method != null && method.getParameterTypes().length == 0) {
				var methodName = method.getName();

				// if the method name starts with get or is, then remove it.
				if (methodName.startsWith("get")) {
					// The prefix is removed on a plain startsWith check, e.g. "getUserId" gives
					// "UserId" and then "userId" after formatName.
					methodName = methodName.substring(3);
				}
				else if (methodName.startsWith("is")) {
					methodName = methodName.substring(2);
				}

				propertyName = methodName;
			}
		}
		catch (Exception e) {
			logger.debug("Unable to find property name from method {}", method, e);
		}
		
		// get property name from field
		if (StringUtil.isNullOrEmpty(propertyName) && field != null)
			propertyName = field.getName();
		
		return formatName(propertyName);
	}
	
	public static String formatName(String propertyName) {
		if (StringUtil.isNullOrEmpty(propertyName))
			return propertyName;
		
		// Only the first character is lowered, e.g. "URL" becomes "uRL".
		if (propertyName.length() == 1)
			return propertyName.toLowerCase();
		else
			return propertyName.substring(0, 1).toLowerCase() + propertyName.substring(1);
		
	}

	/**
	 * Process class with annotations
	 * @param startClass the class to start processing
	 * @param stopClass if this class is encountered, then it will stop processing.
	 * @param annotationClass
	 * @param processor
	 */
	public static <A extends Annotation> void processAnnotatedClasses(Class<?> startClass, 
			Class<?> stopClass,
			Class<A> annotationClass, 
			AnnotatedClassProcessor<A> processor) {

		// stop this method if these arguments are undefined
		if (startClass == null || annotationClass == null || processor == null)
			return;

		try {
			// check all the inherited classes
			Class<?> currentClass = startClass;
			// stopClass itself is not processed; a null stopClass walks all the way up to Object.
			while (currentClass != null && currentClass != stopClass) {
				if (currentClass.isAnnotationPresent(annotationClass)) {

					Annotation annotation = currentClass.getAnnotation(annotationClass);

					// skip if annotation cannot be obtained
					if (annotation == null) {
						logger.warn("Unable to get annotation {}.", annotationClass);
						continue;
					}

					processor.process(currentClass, annotationClass.cast(annotation));
				}

				// get parent class
				currentClass = currentClass.getSuperclass();
			}
			
		}
		catch (Exception e) {
			logger.warn("Failed to process annotated classes", e);
		}
	}

	/**
	 * Get the annotated field/method value.
	 * @param target	the target object having the field
	 * @param clazz		the target class
	 * @param paramField	the field with annotation
	 * @param paramName	paramName given from annotation
	 */
	public static Object getParamValue(Object target, 
			Class<?> clazz, 
			Field paramField, 
			String paramName) {
		if (target == null || clazz == null || paramField == null)
			return null;

		Object paramValue = null;

		try {

			// read the field directly if it is accessible
			if (paramField.canAccess(target))
				paramValue = paramField.get(target);

			// if the field value cannot be obtained, try to get getX() method result
			if (paramValue == null && !StringUtil.isNullOrEmpty(paramName))
				paramValue = getParamValue(target, clazz, paramName);

			// if fails then try to invoke getX() method if the paramField name doesn't equal paramName given from annotation
			if (paramValue == null && !paramField.getName().equals(paramName))
				paramValue = getParamValue(target, clazz, paramField.getName());
		}
		catch (Exception e) {
			logger.warn("Failed to get annotated parameter value.", e);
		}

		return paramValue;
	}

	/**
	 * Get the parameter value by invoking getter method.
	 * @param target	the target object
	 * @param clazz		the target class
	 * @param paramName the parameter name
	 * @return the result of getter function
	 */
	public static Object getParamValue(Object target, 
			Class<?> clazz, 
			String paramName) {

		if (target == null || clazz == null || StringUtil.isNullOrEmpty(paramName))
			return null;

		// upper case the first letter of paramName
		var getterName = "get" + paramName.substring(0, 1).toUpperCase() + paramName.substring(1);

		// get public methods of the class. 
		Object paramValue = null;

		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			// check method name and no parameter at the same time
			if (method.getName().equals(getterName) && method.getParameterTypes().length == 0) {
				// try to invoke the method
				try {
					// A getter that throws is logged and the search goes on; the first one that
					// returns ends it, even with a null value.
					paramValue = method.invoke(target);
					logger.debug("Has {}={}", paramName, paramValue);
					break;
				}
				catch (Exception e) {
					logger.warn("Failed to invoke getter {} on {}", getterName, clazz, e);
				}
			}
		}

		return paramValue;
	}

	/**
	 * This method traverses the class hierarchy and get the first matched annotation annotated.
	 * @param targetClass		the starting class
	 * @param stopClass	after this class, it will stop looking for an annotation
	 * @param annotationClass	annotation
	 * @return the first matched annotation.
	 */
	public static <T extends Annotation> T getAnnotation(Class<?> targetClass, Class<?> stopClass, Class<T> annotationClass) {

		if (targetClass == null || annotationClass == null)
			return null;

		Class<?> currentClass = targetClass;
		try {
			// check all the inherited classes till it reaches java.lang.Object
			while (currentClass != null) {

				// The annotation is checked before the stop test, so stopClass itself is still
				// searched.
				if (currentClass.isAnnotationPresent(annotationClass)) {
					return currentClass.getAnnotation(annotationClass);
				}
				else if (currentClass == stopClass)
					return null;

				// get parent class
				currentClass = currentClass.getSuperclass();
			}
		}
		catch (Exception e) {
			logger.warn("Failed to obtain annotation {} in {} ", annotationClass, currentClass, e);
		}

		return null;
	}

	/**
	 * This method traverses the class hierarchy and get all the matched annotations by the class. 
	 * @param targetClass	the starting class
	 * @param stopClass	after this class, it will stop looking for an annotation
	 * @param annotationClass	annotation
	 * @return a list of matched annotations
	 */
	public static <T extends Annotation> List<T> getAnnotations(Class<?> targetClass, Class<?> stopClass, Class<T> annotationClass) {

		// Missing arguments give null rather than an empty list.
		if (targetClass == null || annotationClass == null)
			return null;

		var result = new LinkedList<T>();

		Class<?> currentClass = targetClass;
		try {
			// check all the inherited classes till it reaches java.lang.Object
			while (currentClass != null) {

				if (currentClass.isAnnotationPresent(annotationClass)) {
					result.add(currentClass.getAnnotation(annotationClass));
				}
				// The stop test comes after the add, so an annotation on stopClass is included in
				// the result.
				if (currentClass == stopClass)
					return result;

				// get parent class
				currentClass = currentClass.getSuperclass();
			}
		}
		catch (Exception e) {
			logger.warn("Failed to obtain annotation {} in {} ", annotationClass, currentClass, e);
			// A failure returns null, while finding no annotation returns an empty list.
			return null;
		}

		return result;
	}
}
