/*
 * Where a logged event came from, a user or web services, written by name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum EventSourceType {
    USER,
    WEB_SERVICES;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
