/*
 * Kinds of folder root a path falls under; Invalid marks a missing or non-folder document.
 */
package com.belvivik.vault.document;

public enum FolderType {
    Document,
    Inbox,
    Outbox,
    Search,
    Invalid,
}
