/*
 * Kinds of key request, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum  KeyRequestType {
    KRYPTOS_EP,
    KRYPTOS_CERT;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
