/*
 * Service license kinds, trial or standard, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ServiceLicenseType {
    TRIAL,
    STANDARD;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
