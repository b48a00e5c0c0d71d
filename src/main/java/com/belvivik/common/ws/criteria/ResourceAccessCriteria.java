/*
 * Filters for access-right queries that pair a resource, named by type and id, with a target, also
 * named by type and id. They can be narrowed by the resource's owner or circle, and paging comes
 * from ListCriteria.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying the access rights of a resource.
 *
 */
public class ResourceAccessCriteria extends ListCriteria
{
    /**
     * Type and id are separate Strings; the class neither checks that an id belongs to the given
     * type nor limits the type names.
     */
    private String resourceType;
    private String resourceId;
    private String targetType;
    private String targetId;
    /**
     * Owner and circle filter on attributes of the resource rather than its identity, so they can
     * be set with or without resourceId.
     */
    private String resourceOwner;
    private String resourceCircle;

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(String resourceType)
    {
        this.resourceType = resourceType;
    }

    public String getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(String resourceId)
    {
        this.resourceId = resourceId;
    }

    public String getTargetType()
    {
        return targetType;
    }

    public void setTargetType(String targetType)
    {
        this.targetType = targetType;
    }

    public String getTargetId()
    {
        return targetId;
    }

    public void setTargetId(String targetId)
    {
        this.targetId = targetId;
    }

    public String getResourceOwner()
    {
        return resourceOwner;
    }

    public void setResourceOwner(String resourceOwner)
    {
        this.resourceOwner = resourceOwner;
    }

    public String getResourceCircle()
    {
        return resourceCircle;
    }

    public void setResourceCircle(String resourceCircle)
    {
        this.resourceCircle = resourceCircle;
    }
}
