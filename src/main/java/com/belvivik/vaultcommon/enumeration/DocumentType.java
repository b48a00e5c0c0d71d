/*
 * Eighteen document kinds, WORD through UNKNOWN; toString returns the constant name, and this enum
 * carries no Jackson annotation.
 */
package com.belvivik.vaultcommon.enumeration;

public enum DocumentType {

    WORD, 
    PRESENTATION, 
    SPREADSHEET,
    PDF,
    XML,
    TEXT,
    IMAGE,
    AUDIO,
    VIDEO,
    ARCHIVE,
    DATABASE,
    MAIL,
    NOTE,
    PROJECT,
    PUBLISH,
    MULTIMEDIA,
    EXECUTABLE,
    UNKNOWN;
    
    @Override
    public String toString() {
    
        // Same as name(); there is no @JsonValue here.
        return name();
    }
}
