/*
 * Role levels, from ROOT down to GUEST, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum RoleType {
    ROOT,
    SYSTEM_ADMIN,
    SYSTEM_SUPPORT,
    COMPANY_ADMIN,
    CIRCLE_ADMIN,
    RIGHTS_MANAGER,
    MEMBER,
    GUEST;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
