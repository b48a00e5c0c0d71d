/*
 * Two constants, ONLINE and OFFLINE; Jackson writes each to JSON as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum SyncStatus {

    ONLINE, OFFLINE;
       
    @Override
    @JsonValue
    public String toString() {
    
        // @JsonValue makes this name the JSON value.
        return name();
    }
}
