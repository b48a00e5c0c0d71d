/*
 * Kinds of administrative change recorded in logs, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum LogAdminEventType {
    ADD,
    MODIFY,
    DELETE,
    ENABLED,
    DISABLED,
    RECOVER;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
