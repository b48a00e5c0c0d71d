/*
 * Data holder for a folder as an EntityInfo: name, path, owner fields, parent ID and two
 * timestamps. Two accessors do more than store. The owner getter falls back to the attached
 * UserInfo when no owner string was set. setParentId also fills the inherited parent field, which
 * links a folder to its parent.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;

import java.util.Date;

public class FolderInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;
    private String owner;
    private String ownerId;
    /**
     * Starts null and is filled only through setOwnerInfo. It serves getOwner as the source of the
     * user name when owner itself is null.
     */
    private UserInfo ownerInfo;
    private String parentId;
    private Date creation;
    private Date lastModified;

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

    /** The owner's user name; when the service sent none, that of the merged owner info. */
    public String getOwner()
    {
        // Only null triggers the fallback. An owner set to "" is returned as "", even when
        // ownerInfo holds a user name.
        if (owner == null && ownerInfo != null)
            return ownerInfo.getUsername();
        return owner;
    }
    public void setOwner(String owner)
    {
        this.owner = owner;
    }
    public String getOwnerId()
    {
        return ownerId;
    }
    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }
    public UserInfo getOwnerInfo()
    {
        return ownerInfo;
    }
    public void setOwnerInfo(UserInfo ownerInfo)
    {
        this.ownerInfo = ownerInfo;
    }
    public String getParentId()
    {
        return parentId;
    }
    /**
     * Mirrors parentId into the inherited parent field, as DocumentItemInfo does with its document
     * ID. Setting parentId to null also clears parent.
     */
    public void setParentId(String parentId)
    {
        this.parentId = parentId;
        this.parent = parentId;
    }
    public Date getCreation()
    {
        return creation;
    }
    public void setCreation(Date creation)
    {
        this.creation = creation;
    }
    public Date getLastModified()
    {
        return lastModified;
    }
    public void setLastModified(Date lastModified)
    {
        this.lastModified = lastModified;
    }
}
