/*
 * Targets of administrative log events, such as users, circles, policies and certificates, written
 * to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum LogAdminEventTarget {
    USER,
    CIRCLE,
    ENDPOINT,
    GATEWAY,
    POLICY,
    ACTION,
    GATEKEEPER,
    SYNC,
    SYNC_BRANCH,
    COMPANY,
    COMPANY_CERT,
    USER_CERT;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
