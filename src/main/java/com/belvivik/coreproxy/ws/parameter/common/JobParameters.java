/*
 * Declares JobParameters as an empty class with no fields or methods.
 */
package com.belvivik.coreproxy.ws.parameter.common;

public class JobParameters
{
}
