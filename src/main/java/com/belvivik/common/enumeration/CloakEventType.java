/*
 * Event kinds for upload, download, cloak, uncloak, lock and unlock actions, written to JSON by
 * constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * EVENT TYPE
 */
public enum CloakEventType {
    UPLOAD,
    DOWNLOAD,
    CLOAK,
    UNCLOAK,
    LOCK,
    UNLOCK;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
