/*
 * Folder-list filters on top of ListCriteria paging: the owner, the folder's own path, and its
 * parent given either by id (parent) or by path (parentPath). All are nullable Strings, and
 * nothing checks that the two parent forms agree.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of folders.
 *
 */
public class FolderCriteria extends ListCriteria
{
    private String owner;
    private String path;
    private String parent;
    private String parentPath;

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

    public String getParent()
    {
        return parent;
    }

    public void setParent(String parent)
    {
        this.parent = parent;
    }

    public String getParentPath()
    {
        return parentPath;
    }

    public void setParentPath(String parentPath)
    {
        this.parentPath = parentPath;
    }
}
