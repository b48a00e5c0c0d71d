/*
 * UI theme choices, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Theme {
    RUNO,
    REINDEER;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
