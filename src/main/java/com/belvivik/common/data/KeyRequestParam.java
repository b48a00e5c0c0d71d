/*
 * Mutable holder of optional string values for a key request: every field starts null, each has a
 * plain getter and setter, and nothing validates, converts or combines them. With no equals or
 * hashCode override, two instances compare by identity.
 */
package com.belvivik.common.data;

/**
 * Request parameters used when retrieving keys.
 */
public class KeyRequestParam
    {
    /**
     * These describe who asks (client address and user), which document is concerned (id, owner,
     * path, title) and which endpoint is involved (id, asset tag, description).
     */
    private String clientIp;
    private String user;
    private String documentId;
    private String documentOwner;
    private String documentPath;
    private String documentTitle;
    private String endpointId;
    private String endpointAssetTag;
    private String endpointDescription;

    /**
     * A second set of the same three endpoint attributes, kept apart from the endpoint fields
     * above; this class never copies or compares one set against the other, so callers fill each
     * set themselves.
     */
    private String newEndpointId;
    private String newEndpointAssetTag;
    private String newEndpointDescription;

    //  Getter/Setters
    public String getUser()
        {
        return user;
        }

    public void setUser(String user)
        {
        this.user = user;
        }

    public String getEndpointId()
        {
        return endpointId;
        }

    public void setEndpointId(String endpointId)
        {
        this.endpointId = endpointId;
        }

    public String getDocumentId()
        {
        return documentId;
        }

    public void setDocumentId(String documentId)
        {
        this.documentId = documentId;
        }

    public String getClientIp()
        {
        return clientIp;
        }

    public void setClientIp(String clientIp)
        {
        this.clientIp = clientIp;
        }

    public String getEndpointAssetTag()
        {
        return endpointAssetTag;
        }

    public void setEndpointAssetTag(String endpointAssetTag)
        {
        this.endpointAssetTag = endpointAssetTag;
        }

    public String getEndpointDescription()
        {
        return endpointDescription;
        }

    public void setEndpointDescription(String endpointDescription)
        {
        this.endpointDescription = endpointDescription;
        }

    public String getNewEndpointId()
        {
        return newEndpointId;
        }

    public void setNewEndpointId(String newEndpointId)
        {
        this.newEndpointId = newEndpointId;
        }

    public String getNewEndpointAssetTag()
        {
        return newEndpointAssetTag;
        }

    public void setNewEndpointAssetTag(String newEndpointAssetTag)
        {
        this.newEndpointAssetTag = newEndpointAssetTag;
        }

    public String getNewEndpointDescription()
        {
        return newEndpointDescription;
        }

    public void setNewEndpointDescription(String newEndpointDescription)
        {
        this.newEndpointDescription = newEndpointDescription;
        }

    public String getDocumentOwner()
        {
        return documentOwner;
        }

    public void setDocumentOwner(String documentOwner)
        {
        this.documentOwner = documentOwner;
        }

    public String getDocumentPath()
        {
        return documentPath;
        }

    public void setDocumentPath(String documentPath)
        {
        this.documentPath = documentPath;
        }

    public String getDocumentTitle()
        {
        return documentTitle;
        }

    public void setDocumentTitle(String documentTitle)
        {
        this.documentTitle = documentTitle;
        }
    }
