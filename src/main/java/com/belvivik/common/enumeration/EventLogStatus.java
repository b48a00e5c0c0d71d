/*
 * Outcomes recorded in an event log entry, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum EventLogStatus {
    SUCCESS,
    FAILURE,
    ACCESS_DENIED;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
