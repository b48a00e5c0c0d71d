/*
 * User account event kinds, covering sessions, passwords and user records, written to JSON as the
 * constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * EVENT TYPE
 */
public enum LogUserEventType {
    LOGIN,
    LOGOUT,
    RESET_PASSWORD,
    CHANGE_PASSWORD,
    RENEW_SESSION,
    USER_ADD,
    USER_INFO,
    USER_UPDATE,
    USER_DELETE;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
