/*
 * Security credential states, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum SecurityCredentialStatus {
    PENDING,
    NEW,
    SIGNED,
    SUSPENDED,
    REVOKED;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
