/*
 * Platforms a developer targets, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum DeveloperType {
    WEB,
    IOS,
    ANDROID,
    DESKTOP;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
