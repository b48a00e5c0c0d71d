/*
 * States of a download form request, written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

public enum DownloadFormStatus {
    REQUESTED,
    DOWNLOADED;

    @JsonValue
    @Override
    public String toString() {
        return this.name();
    }
}
