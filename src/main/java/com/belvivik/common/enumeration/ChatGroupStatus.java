/*
 * States of a chat group, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ChatGroupStatus {
    ENABLED,
    DISABLED,
    TERMINATED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
