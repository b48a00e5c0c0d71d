/*
 * Reasons a user account was locked, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum UserLockedReason {
    MAX_LOGINS,
    ADMIN_LOCKED,
    SELF_CLOSE,
    TERMINATED;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
