/*
 * Document event kinds covering transfer, editing, locking, printing, signing and screen actions,
 * written to JSON by constant name.
 */
package com.belvivik.common.enumeration;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * EVENT TYPE
 */
public enum LogDocumentEventType {
    UPLOAD,
    DOWNLOAD,
    INIT,
    COMMIT,
    CANCEL,
    EXPORT,
    OPEN,
    CLOSE,
    MODIFY,
    COPY,
    MOVE,
    LOCK,
    UNLOCK,
    DELETE,
    PRINT,
    SIGN,
    SCREEN;

    @JsonValue
    @Override
    public String toString() {
        return name();
    }
}
