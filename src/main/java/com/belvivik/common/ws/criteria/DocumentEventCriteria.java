/*
 * Extends EventCriteria, so it carries the general event filters (user, company, endpoint, date,
 * status, type) and the ListCriteria paging as well as the document-specific filters declared
 * here. Every field is an independent nullable String that only its setter changes.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of document events.
 *
 */
public class DocumentEventCriteria extends EventCriteria
{
    private String circle;
    private String documentId;
    /**
     * Kept apart from documentId, so a query can give a document's earlier id as a separate value;
     * the class neither links nor compares the two.
     */
    private String oldDocumentId;
    private String name;
    private String path;
    private String format;
    private String revision;
    /**
     * The owner can be given both by id and by username; the two are stored separately and nothing
     * here keeps them consistent with each other.
     */
    private String ownerId;
    private String ownerUsername;

    public String getCircle()
    {
        return circle;
    }

    public void setCircle(String circle)
    {
        this.circle = circle;
    }

    public String getDocumentId()
    {
        return documentId;
    }

    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
    }

    public String getOldDocumentId()
    {
        return oldDocumentId;
    }

    public void setOldDocumentId(String oldDocumentId)
    {
        this.oldDocumentId = oldDocumentId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getFormat()
    {
        return format;
    }

    public void setFormat(String format)
    {
        this.format = format;
    }

    public String getRevision()
    {
        return revision;
    }

    public void setRevision(String revision)
    {
        this.revision = revision;
    }

    public String getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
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
