/*
 * Scopes a role applies to, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RoleCategory {
    SYSTEM,
    COMPANY,
    CIRCLE;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
