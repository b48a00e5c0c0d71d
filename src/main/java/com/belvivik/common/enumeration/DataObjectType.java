/*
 * Kinds a data object can be tagged with; Metadata sets META_DATA and Text sets TEXT in their
 * constructors. Enum constants are serialized by name by default.
 */
package com.belvivik.common.enumeration;

public enum DataObjectType {
    DATA,
    CERTIFICATE,
    LICENSE,
    BLOOM_FILTER,
    META_DATA,
    FINGERPRINT,
    FINGERPRINT_LIST,
    DOCUMENT,
    TEXT,
    EMAIL,
    XML,
    WEB_DATA,
    FILE_LIST,
    PAIR,
    SQS_MESSAGE,
    OBJECT_LIST,
    KEYWORD_LIST,
    KEY,
    CIRCLE,
    DOCUMENT_DIR_LIST,
    DOCUMENT_ENTRY,
    DOCUMENT_VERSION_ENTRY,
    CRYPTO_COMMAND,
    SECURITY_TOKEN,
    SEMANTIC_LIST;

}
