/*
 * Marks a field as a configurable option and gives its visibility (PUBLIC or SECRET), its value
 * kind, its allowed values and its default. Runtime retention lets reflection read it.
 */
package com.belvivik.common.annotation;

import com.fasterxml.jackson.annotation.JsonValue;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Option {
	public static enum OptionType {
		PUBLIC,
		SECRET;
		
		@JsonValue
		@Override
		public String toString() {
			// Through @JsonValue, Jackson writes the constant name, for example "SECRET".
			return this.name();
		}
	}
	
	public static enum ValueType {
		STRING,
		INTEGER,
		BOOLEAN;
		
		@JsonValue
		@Override
		public String toString() {
			// Serialized the same way, for example "INTEGER".
			return this.name();
		}
	}
	
	/**
	 * Option type
	 * @return
	 */
	public OptionType type() default OptionType.PUBLIC;
	
	/**
	 * Option value type.
	 * @return
	 */
	public ValueType valueType() default ValueType.STRING;
	
	/**
	 * Allowed values.
	 * @return
	 */
	public String[] allowedValues() default {};
	
	/**
	 * Default value
	 * @return
	 */
	public String defaultValue() default "";
}
