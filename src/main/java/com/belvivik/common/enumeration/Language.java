/*
 * Supported languages as two-letter codes, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum Language {
    EN,
    ZH;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
