/*
 * Names of services, written to JSON and printed as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum ServiceName {
    CLOAK,
    GG_CORE,
    CG_KRYPTOS,
    CG_STD,
    CG_ADDON_DLP,
    CS_FILESERVER,
    CMP_SAP;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
