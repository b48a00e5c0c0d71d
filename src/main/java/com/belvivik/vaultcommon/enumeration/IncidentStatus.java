/*
 * Two constants, PENDING and REVIEWED; Jackson writes each as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum IncidentStatus {

    PENDING, REVIEWED;
    
    @Override
    @JsonValue
    public String toString() {
    
        // Through @JsonValue, the name is the JSON value.
        return name();
    }
}
