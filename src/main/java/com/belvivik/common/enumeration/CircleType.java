/*
 * Kinds of circle, from system and company roots down to groups and gateways, written to JSON by
 * name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum CircleType {
    SYSTEM_ROOT,
    COMPANY_ROOT,
    WORKGROUP,
    DEPARTMENT,
    GROUP,
    GATEWAY;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
