/*
 * Review states of a user registration form, written to JSON as the constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum UserRegistrationFormStatus {
    PENDING,
    APPROVED,
    REJECTED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
