/*
 * Event record that names the document it concerns by id, name, path, version and format, plus the
 * owner's username, on top of the inherited event fields. Every field has a getter and setter and
 * stays null until set; the version is an Integer, so a missing version is null rather than 0.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EventInfo;

/** An event on a document (open, export, print…), sent to and listed from /e/documentEvent. */
public class DocumentEventInfo extends EventInfo
{
    /**
     * Changing this value stops instances serialized under the old value from being read back.
     */
    private static final long serialVersionUID = 1L;

    private String documentId;
    private String documentName;
    private String documentPath;
    private Integer documentVersion;
    private String documentFormat;
    private String ownerUsername;

    public String getDocumentId()
    {
        return documentId;
    }
    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }
    public String getDocumentName()
    {
        return documentName;
    }
    public void setDocumentName(String documentName)
    {
        this.documentName = documentName;
    }
    public String getDocumentPath()
    {
        return documentPath;
    }
    public void setDocumentPath(String documentPath)
    {
        this.documentPath = documentPath;
    }
    public Integer getDocumentVersion()
    {
        return documentVersion;
    }
    public void setDocumentVersion(Integer documentVersion)
    {
        this.documentVersion = documentVersion;
    }
    public String getDocumentFormat()
    {
        return documentFormat;
    }
    public void setDocumentFormat(String documentFormat)
    {
        this.documentFormat = documentFormat;
    }
    public String getOwnerUsername()
    {
        return ownerUsername;
    }
    public void setOwnerUsername(String ownerUsername)
    {
        this.ownerUsername = ownerUsername;
    }
}
