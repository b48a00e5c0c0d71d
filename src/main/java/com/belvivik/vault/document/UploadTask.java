/*
 * Describes one upload: the document to send, an optional stream with its content, whether it is
 * new, and weak links to the UI objects that show its progress. isValid checks these before use:
 * content comes from the stream when one is set, otherwise from the document's local file or
 * folder, and the remote path must pass the StringUtil checks either way. The path, owner and
 * revision accessors forward to the held document and return null or do nothing while no document
 * is set, so setDocument has to come first.
 */
package com.belvivik.vault.document;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.DocumentView;
import com.belvivik.vault.SubFolder;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UploadTask {

    private static final Logger logger = LogManager.getLogger(UploadTask.class);

    private boolean newDoc = true;
    private Document document = null;
    private InputStream stream = null;
    private WeakReference<SubFolder> subFolderReference = null;
    /**
     * Weak references let the sub folder and view be garbage-collected while the task waits; the
     * getters then return null.
     */
    private WeakReference<DocumentView> documentViewReference = null;

    public boolean isValid() {
        if(document == null) {
            logger.warn("Document cannot be null.");
            return false;
        }
        // When a stream supplies the content, the local path is not looked at at all.
        if(stream == null) {
            if (StringUtil.isNullOrEmpty(document.getPhysicalFilePath())) {
                logger.warn("Local path cannot be null/empty.");
                return false;
            }
            boolean valid = true;
            try {
                File file = new File(document.getPhysicalFilePath());
                // A folder only has to exist as a directory; a file must also be readable and
                // longer than zero bytes, so an empty file fails.
                if (document.isFolder())
                    valid = file.exists() && file.isDirectory();
                else
                    valid = file.exists() && file.isFile() && file.canRead() && file.length() > 0;
            } catch (Exception e) {
                // Any exception from the file checks, such as a SecurityException, counts as
                // invalid instead of propagating.
                valid = false;
            }
            if(!valid) {
                logger.warn("Local path is not a valid file/folder: {}", document.getPhysicalFilePath());
                return false;
            }
        }
        // The remote path is checked whether or not a stream is set.
        if(StringUtil.isNullOrEmpty(document.getRemotePath()) || !StringUtil.isValidPath(document.getRemotePath())) {
            logger.warn("Remote location not specified or is invalid.");
            return false;
        }
        return true;
    }

    // get sub folder for uploaded item
    public synchronized SubFolder getSubFolder() {
        if(subFolderReference == null)
            return null;
        return subFolderReference.get();
    }

    // set sub folder for uploaded item
    public synchronized void setSubFolder(SubFolder subFolder) {
        // The old reference is cleared, so anyone still holding it sees null from get(). Passing
        // null leaves no reference at all.
        if(subFolderReference != null) {
            subFolderReference.clear();
            subFolderReference = null;
        }
        if(subFolder != null)
            subFolderReference = new WeakReference<>(subFolder);
    }

    // get the reference
    public WeakReference<SubFolder> getSubFolderReference() {
        // Returns the live reference object, which a later setSubFolder clears.
        return subFolderReference;
    }

    // get document view to attach busy status to
    public synchronized DocumentView getDocumentView() {
        if(documentViewReference == null)
            return null;
        return documentViewReference.get();
    }

    // set document view reference
    public synchronized void setDocumentView(DocumentView documentView) {
        // Same replacement rule as setSubFolder: the old reference is cleared first, and null
        // leaves none.
        if(documentViewReference != null) {
            documentViewReference.clear();
            documentViewReference = null;
        }
        if(documentView != null)
            documentViewReference = new WeakReference<>(documentView);
    }

    // return reference to document view
    public WeakReference<DocumentView> getDocumentViewReference() {
        return documentViewReference;
    }

    // get document to be uploaded
    public Document getDocument() {
        return document;
    }

    // set document to be uploaded
    public void setDocument(Document document) {
        this.document = document;
    }

    // get local path of document
    public String getLocalPath() {
        return (document == null ? null : document.getPhysicalFilePath());
    }

    // set local path of document
    public void setLocalPath(String localPath) {
        // Silently ignored until a document is set, as are the other forwarding setters below.
        if (document != null)
            document.setPhysicalFilePath(localPath);
    }

    // get owner of document
    public String getOwner() {
        return (document == null ? null : document.getOwner());
    }

    // set owner of document
    public void setOwner(String owner) {
        if (document != null)
            document.setOwner(owner);
    }

    // get remote path of document
    public String getRemotePath() {
        return (document == null ? null : document.getRemotePath());
    }

    // set remote path of document
    public void setRemotePath(String remotePath) {
        if(document != null)
            document.setRemotePath(remotePath);
    }

    // get revision of document
    public Integer getRevision() {
        return document == null ? null : document.getRevision();
    }

    // set revision of document
    public void setRevision(Integer revision) {
        if (document != null)
            document.setRevision(revision);
    }

    // get stream
    public InputStream getStream() {
        return stream;
    }

    // set stream
    public void setStream(InputStream stream) {
        this.stream = stream;
    }

    // is this a new document
    public boolean isNewDoc() {
        return newDoc;
    }

    // set new document
    public void setNewDoc(boolean newDoc) {
        this.newDoc = newDoc;
    }
}
