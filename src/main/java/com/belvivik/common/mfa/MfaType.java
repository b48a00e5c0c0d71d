/*
 * Lists the kinds of MFA; JSON output and toString both use the constant's exact name.
 */
package com.belvivik.common.mfa;

import com.fasterxml.jackson.annotation.JsonValue;

public enum MfaType {
	NONE, GOOGLE;
	
	@JsonValue
    @Override
    public String toString() {
        return name();
    }
}
