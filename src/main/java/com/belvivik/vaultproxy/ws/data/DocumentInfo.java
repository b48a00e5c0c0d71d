/*
 * Describes a stored document: owner and folder ids, a path, a name, a description, a list of item
 * records, and optional embedded owner and folder objects. Several accessors are derived rather
 * than stored. Owner name and folder name read and write through the embedded UserInfo and
 * FolderInfo, and each object is created on its first write. The file name is computed from path
 * on every call. Setting the folder id also writes the inherited parent field, keeping the two in
 * step.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.LinkedList;
import java.util.List;

public class DocumentInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String ownerId;
    private String folderId;
    private String path;
    private String name;
    private String description;
    private List<DocumentItemInfo> items;
    private UserInfo ownerInfo;
    private FolderInfo folderInfo;

    public DocumentInfo()
    {
        // Lists the required property names, with "uuid" among them. Description, items and the
        // embedded objects are not listed.
        requiredFields = new String[] { "uuid", "path", "name", "ownerId", "folderId" };
    }

    /**
     * Builds a copy holding only the id and the five scalar fields. Items, ownerInfo and
     * folderInfo stay null in the copy, so callers who need them must set them again.
     */
    @Override
    public DocumentInfo clone()
    {
        DocumentInfo info = new DocumentInfo();
        info.setId(id);
        info.setOwnerId(ownerId);
        info.setFolderId(folderId);
        info.setPath(path);
        info.setName(name);
        info.setDescription(description);

        return info;
    }

    public String getOwnerId()
    {
        return ownerId;
    }
    public void setOwnerId(String ownerId)
    {
        this.ownerId = ownerId;
    }
    public String getFolderId()
    {
        return folderId;
    }
    public void setFolderId(String folderId)
    {
        this.folderId = folderId;
        // Mirrors the folder id into the inherited parent field, so the folder acts as this
        // entity's parent wherever parent is read.
        this.parent = folderId;
    }
    public String getPath()
    {
        return path;
    }
    public void setPath(String path)
    {
        this.path = path;
    }
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }

    public String getOwner()
    {
        // The owner name comes from the embedded UserInfo, so it is null until setOwner or
        // setOwnerInfo has supplied one.
        return (ownerInfo == null)? null : ownerInfo.getUsername();
    }
    public void setOwner(String owner)
    {
        // Creates the UserInfo lazily and copies ownerId into both its uuid and its id. Call
        // setOwnerId first, or the new object keeps null ids. An existing ownerInfo is reused, and
        // only its username changes.
        if (ownerInfo == null)
        {
            ownerInfo = new UserInfo();
            ownerInfo.setUuid(ownerId);
            ownerInfo.setId(ownerId);
        }

        ownerInfo.setUsername(owner);
    }
    public List<DocumentItemInfo> getItems()
    {
        return items;
    }
    public void setItems(List<DocumentItemInfo> items)
    {
        this.items = items;
    }

    public void addItem(DocumentItemInfo info)
    {
        // The list is created on the first add, so items stays null if nothing was ever added or
        // set. Duplicates are kept.
        if (items == null)
            items = new LinkedList<DocumentItemInfo>();

        items.add(info);
    }

    public UserInfo getOwnerInfo()
    {
        return ownerInfo;
    }
    public void setOwnerInfo(UserInfo ownerInfo)
    {
        this.ownerInfo = ownerInfo;
    }
    public FolderInfo getFolderInfo()
    {
        return folderInfo;
    }
    public void setFolderInfo(FolderInfo folderInfo)
    {
        this.folderInfo = folderInfo;
    }

    /**
     * JsonIgnore keeps the folder name out of JSON; it is only a view over folderInfo.
     */
    @JsonIgnore
    public String getFolderName()
    {
        return (folderInfo == null)? null : folderInfo.getName();
    }

    @JsonIgnore
    public void setFolderName(String folderName)
    {
        // Like setOwner, builds an empty FolderInfo on first use and sets only its name.
        if (folderInfo == null)
            folderInfo = new FolderInfo();

        folderInfo.setName(folderName);
    }

    /**
     * Derived from path with StringUtil.basename on each call, so it follows any change to path
     * and is not serialized.
     */
    @JsonIgnore
    public String getFileName()
    {
        return StringUtil.basename(path);
    }

    @JsonIgnore
    public void setFileName(String fileName)
    {
    }
}
