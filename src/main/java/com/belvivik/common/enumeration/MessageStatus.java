/*
 * Message lifecycle states from SENT through DELETED, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum  MessageStatus {
    SENT,
    DELIVERED,
    READ,
    RESPONDED,
    DELETED;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
