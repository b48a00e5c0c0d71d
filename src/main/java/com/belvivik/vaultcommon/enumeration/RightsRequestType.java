/*
 * Two constants, USER and CIRCLE; Jackson writes each to JSON as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RightsRequestType {

    USER, CIRCLE;
    
    @Override
    @JsonValue
    public String toString() {
    
        // This name is the JSON form, via @JsonValue.
        return name();
    }
}
