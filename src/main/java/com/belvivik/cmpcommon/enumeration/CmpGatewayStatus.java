/*
 * Gateway statuses, serialized by Jackson as each constant's exact name.
 */
package com.belvivik.cmpcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CmpGatewayStatus {
	ENABLED, DISABLED, TERMINATED;

	@JsonValue
	@Override
	public String toString()
	{
		return this.name();
	}
}
