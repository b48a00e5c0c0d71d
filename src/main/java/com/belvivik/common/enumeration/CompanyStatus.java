/*
 * Company account states, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CompanyStatus {
    ACTIVE,
    LOCKED,
    TERMINATED;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
