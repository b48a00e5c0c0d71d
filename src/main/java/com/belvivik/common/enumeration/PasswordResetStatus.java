/*
 * Password reset request states, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PasswordResetStatus {
    PENDING,
    VERIFIED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
