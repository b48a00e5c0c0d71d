/*
 * Maps a path or document to a FolderType by matching the path's prefix against DocumentFactory
 * root names, checked in order documents, inbox, outbox, search.
 */
package com.belvivik.vault.document;

public class FolderTypeHelper {
    public static FolderType getFolderType(String path) {
        if(path.startsWith(DocumentFactory.DOCUMENTS_ROOT_NAME))
            return FolderType.Document;
        if(path.startsWith(DocumentFactory.INBOX_ROOT_NAME))
            return FolderType.Inbox;
        if(path.startsWith(DocumentFactory.OUTBOX_ROOT_NAME))
            return FolderType.Outbox;
        if(path.startsWith(DocumentFactory.SEARCH_ROOT_NAME))
            return FolderType.Search;
        // A path matching no root falls back to Document, not Invalid; a null path throws
        // NullPointerException.
        return FolderType.Document;
    }

    public static FolderType getFolderType(Document doc) {
        if(doc == null)
            return FolderType.Invalid;
        if(!doc.isFolder() && !doc.isVirtualDirectory())
            return FolderType.Invalid;
        // Only folders and virtual directories reach the prefix check, which uses the full name.
        return getFolderType(doc.getFullName());
    }
}
