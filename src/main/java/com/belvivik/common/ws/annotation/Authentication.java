/*
 * Type-level annotation kept at runtime, so reflection can read its authentication flag and string
 * parameters.
 */
package com.belvivik.common.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation to control authentication for a specific operation
 *
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Authentication
{
    /**
     * Omitting this leaves authentication required.
     */
    boolean required() default true;
    String params()[] default {};
}
