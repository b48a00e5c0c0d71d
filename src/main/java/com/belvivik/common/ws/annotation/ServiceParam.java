/*
 * Runtime-retained annotation for fields or methods of input parameter classes describing one
 * request parameter: its source, when it is required, how it is validated and what it depends on.
 */
package com.belvivik.common.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for service parameters with path or query style params. To be used in input parameter classes.
 *
 */
@Target({ElementType.FIELD,ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ServiceParam
{
    public static enum Type
    {
        PATH, QUERY
    }

    public static enum Required
    {
        ALWAYS, NEVER, AUTH, DEFAULT
    }

    // With every element defaulted, a bare @ServiceParam means a query parameter,
    // Required.DEFAULT, empty values allowed and no validator applied.
    String name() default "";
    Type type() default Type.QUERY;
    Required required() default Required.DEFAULT;
    boolean allowEmpty() default true;
    int validationError() default 1005;
    String includes()[] default {};
    String excludes()[] default {};
    String regex() default "";
    boolean applyValidator() default false;
    public String depends()[] default {};
    public String description() default "";
}
