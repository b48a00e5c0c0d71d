/*
 * Holds document-list filters on top of the id, paging and ordering inherited from ListCriteria.
 * Each field is a plain nullable value that only its setter changes, with no validation or
 * defaults, so an unset filter reads back as null.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of documents.
 *
 */
public class DocumentCriteria extends ListCriteria
{
    private String owner;
    private String path;
    private String pathPrefix;
    private String folderId;
    private String folderPath;
    /**
     * A Boolean rather than a boolean, so the criteria can hold three states: true, false, or null
     * when the caller never set it.
     */
    private Boolean includeAllItems;

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public String getPathPrefix()
    {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix)
    {
        this.pathPrefix = pathPrefix;
    }

    public String getFolderId()
    {
        return folderId;
    }

    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
    }

    public String getFolderPath()
    {
        return folderPath;
    }

    public void setFolderPath(String folderPath)
    {
        this.folderPath = folderPath;
    }

    public Boolean getIncludeAllItems()
    {
        return includeAllItems;
    }

    public void setIncludeAllItems(Boolean includeAllItems)
    {
        this.includeAllItems = includeAllItems;
    }
}
