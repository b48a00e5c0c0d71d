/*
 * Whether a role is enabled, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RoleStatus {
    ENABLED,
    DISABLED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
