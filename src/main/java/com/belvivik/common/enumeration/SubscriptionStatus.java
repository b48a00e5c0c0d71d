/*
 * Subscription states; toString returns the constant name, so JSON carries the name whichever way
 * Jackson writes the enum.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonIgnore;

public enum SubscriptionStatus {
    PENDING,
    ACTIVE,
    SUSPENDED,
    TERMINATED;

    @JsonIgnore
    @Override
    public String toString() {
        return this.name();
    }
}
