/*
 * Runtime-retained type annotation that tags a class with a CRUD request kind and an HTTP method;
 * unset elements fall back to INVALID and DEFAULT.
 */
package com.belvivik.common.ws.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestType
{
    public static enum ServiceRequestType
    {
        CREATE, READ, UPDATE, DELETE, INVALID;
        /**
         * Returns the bare constant name, for example CREATE.
         */
        public String toString()
        {
            return name();
        }
    }

    public static enum HttpMethod
    {
        GET, POST, PUT, DELETE, DEFAULT;
        public String toString()
        {
            return name();
        }
    }

    ServiceRequestType value() default ServiceRequestType.INVALID;
    HttpMethod method() default HttpMethod.DEFAULT;
}
