/*
 * Three constants, PENDING, APPROVED and REJECTED; Jackson writes each as its exact name.
 */
package com.belvivik.vaultcommon.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RightsRequestStatus {

    PENDING, APPROVED, REJECTED;
    
    @Override
    @JsonValue
    public String toString() {
    
        // @JsonValue serializes this plain name.
        return name();
    }
}
