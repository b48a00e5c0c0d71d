/*
 * Accepted payment methods, written to JSON as the exact constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum PaymentType {
    CREDIT_CARD,
    PAYPAL,
    CHECK,
    WIRE,
    CASH;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
