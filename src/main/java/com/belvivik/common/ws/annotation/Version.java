/*
 * Runtime-retained type annotation carrying two double values, value and supported, both
 * defaulting to 0.
 */
package com.belvivik.common.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Version
{
    double value() default 0;
    double supported() default 0;
}
