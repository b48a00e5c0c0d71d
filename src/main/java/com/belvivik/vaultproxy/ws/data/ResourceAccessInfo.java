/*
 * Links a resource to a target and holds an int access value, all read through getters. Four slots
 * hold related objects: a document, a folder, a user and a circle. They start null and are filled
 * only through their setters, so the getters return null until a caller attaches them.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.CircleInfo;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;
import com.belvivik.vaultcommon.enumeration.ResourceType;

/**
 * Access of a user or circle (target) to a document or folder (resource). The document, folder,
 * user and circle are joined in from the rest of the service's answer.
 */
public class ResourceAccessInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    /**
     * The resource type and the target type are kept as raw strings. Only the resource type has an
     * enum test, hasResourceType.
     */
    private String resourceType;
    private String resourceId;
    private String targetType;
    private String targetId;
    /**
     * A plain int that this class gives no meaning to. It reads 0 when no value was set.
     */
    private int access;
    private DocumentInfo document;
    private FolderInfo folder;
    private UserInfo user;
    private CircleInfo circle;

    public String getResourceType()
    {
        return resourceType;
    }
    /**
     * Delegates to StringUtil.equal to compare the stored string with a ResourceType constant, so
     * callers skip converting the enum.
     */
    public boolean hasResourceType(ResourceType type)
    {
        return StringUtil.equal(resourceType, type);
    }
    public String getResourceId()
    {
        return resourceId;
    }
    public String getTargetType()
    {
        return targetType;
    }
    public String getTargetId()
    {
        return targetId;
    }
    public int getAccess()
    {
        return access;
    }
    public DocumentInfo getDocument()
    {
        return document;
    }
    public void setDocument(DocumentInfo document)
    {
        this.document = document;
    }
    public FolderInfo getFolder()
    {
        return folder;
    }
    public void setFolder(FolderInfo folder)
    {
        this.folder = folder;
    }
    public UserInfo getUser()
    {
        return user;
    }
    public void setUser(UserInfo user)
    {
        this.user = user;
    }
    public CircleInfo getCircle()
    {
        return circle;
    }
    public void setCircle(CircleInfo circle)
    {
        this.circle = circle;
    }
}
