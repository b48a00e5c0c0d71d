/*
 * User account states from UNVERIFIED to TERMINATED, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum UserStatus {
    UNVERIFIED,
    RESET_PASS,
    ACTIVE,
    LOCKED,
    TERMINATED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
