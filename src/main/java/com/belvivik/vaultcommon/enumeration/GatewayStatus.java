/*
 * Three constants, ACTIVE, LOCKED and TERMINATED; Jackson writes each as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum GatewayStatus {

    ACTIVE, LOCKED, TERMINATED;
    
    @Override
    @JsonValue
    public String toString() {
    
        // @JsonValue makes this name the JSON form.
        return name();
    }
}
