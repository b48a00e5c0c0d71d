/*
 * Contract for a system identified by a non-null type string, with a check for whether it matches
 * a given type.
 */
package com.belvivik.cmpcommon.config;

import jakarta.validation.constraints.NotNull;

public interface CmpSystem
{

	@NotNull
	public String getSystemType();

	public boolean isSystemType(String type);
}
