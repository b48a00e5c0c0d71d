/*
 * Supported cloud providers, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CloudType {
    AWS,
    AZURE;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
