/*
 * Two constants, EMAIL and WEBSERVER; Jackson writes each as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum GatewayType {

    EMAIL, WEBSERVER;
    
    @Override
    @JsonValue
    public String toString() {
    
        // This is the JSON form, via @JsonValue.
        return name();
    }
}
