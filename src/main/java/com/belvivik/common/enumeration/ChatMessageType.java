/*
 * Kinds of chat message (control, notification or data), written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ChatMessageType {
    CONTROL,
    NOTIFICATION,
    DATA;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
