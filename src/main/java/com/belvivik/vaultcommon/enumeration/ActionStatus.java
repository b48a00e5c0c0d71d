/*
 * Three constants, ENABLED, DISABLED and TERMINATED, which Jackson writes to JSON as their exact
 * names.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ActionStatus {

    ENABLED, DISABLED, TERMINATED;
    
    @Override
    @JsonValue
    public String toString() {
    
        // @JsonValue makes this name the JSON form.
        return name();
    }
}
