/*
 * States of a key request, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum  KeyRequestStatus {
    PENDING,
    CANCELLED,
    REJECTED,
    RESPONDED;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
