/*
 * Holds a single service identifier constant, SAP_AUTH.
 */
package com.belvivik.cmpcommon.ws.cmp.params;

public class CmpSupportedServices
{
	public static final String SAP_AUTH = "SAP_AUTH";
}
