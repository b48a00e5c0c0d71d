/*
 * Payment lifecycle states, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PaymentStatus {
    STARTED,
    RECEIVED,
    CONFIRMED,
    CANCELLED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
