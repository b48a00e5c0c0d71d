/*
 * Three constants, PENDING, NORMAL and LOCKED, whose toString is the plain name.
 */
package com.belvivik.vaultcommon.enumeration;

public enum DocumentVersionStatus {

    PENDING, NORMAL, LOCKED;
    
    @Override
    public String toString() {
    
        // No Jackson annotation here; name() only.
        return name();
    }
}
