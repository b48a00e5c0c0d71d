/*
 * Three constants, MATCHING, KEYWORD and SEMANTIC; Jackson writes each to JSON as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum IncidentType {

    MATCHING, KEYWORD, SEMANTIC;
    
    @Override
    @JsonValue
    public String toString() {
    
        // @JsonValue serializes this plain name.
        return name();
    }
}
