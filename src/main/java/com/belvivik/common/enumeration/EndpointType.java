/*
 * Kinds of endpoint, covering virtual, server, desktop and mobile platforms, with OTHERS as the
 * catch-all; JSON uses the name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum EndpointType {
    VIRTUAL,
    SERVER,
    WINDOWS,
    LINUX,
    MAC,
    ANDROID,
    IOS,
    OTHERS;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
