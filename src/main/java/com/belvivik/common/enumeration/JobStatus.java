/*
 * Job lifecycle states from NEW to DONE, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum JobStatus {
    NEW,
    PENDING,
    STARTED,
    CANCELLED,
    PAUSED,
    DONE;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
