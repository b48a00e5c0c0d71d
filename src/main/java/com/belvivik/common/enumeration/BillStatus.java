/*
 * Lifecycle states of a bill, written to JSON as the constant name through toString.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum BillStatus {
    DRAFT,
    OPEN,
    OVERDUE,
    CLOSED,
    VOID;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
