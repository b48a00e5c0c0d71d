/*
 * Three constants, ALLOW, BLOCK and ALERT; Jackson writes each as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ActionType {

    ALLOW, BLOCK, ALERT;
    
    @Override
    @JsonValue
    public String toString() {
    
        // Through @JsonValue, this name is also the JSON value.
        return name();
    }
}
