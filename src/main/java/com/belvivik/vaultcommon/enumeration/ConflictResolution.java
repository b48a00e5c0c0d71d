/*
 * Four constants, MANUAL through REPLACEOLD; Jackson writes each one to JSON as its exact constant
 * name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ConflictResolution {

    MANUAL, REPLACEREMOTE, REPLACELOCAL, REPLACEOLD;
    
    @Override
    @JsonValue
    public String toString() {
    
        // The name, unchanged, is what @JsonValue serializes.
        return name();
    }
}
