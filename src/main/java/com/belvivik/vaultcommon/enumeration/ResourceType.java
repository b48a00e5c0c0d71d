/*
 * Two constants, DOCUMENT and FOLDER; Jackson writes each as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ResourceType {

    DOCUMENT, FOLDER;
    
    @Override
    @JsonValue
    public String toString() {
    
        // Through @JsonValue, this name is the JSON value.
        return name();
    }
}
