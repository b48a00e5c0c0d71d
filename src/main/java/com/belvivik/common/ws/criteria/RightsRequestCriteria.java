/*
 * Filter bean for rights-request lists with thirteen independent nullable String fields plus
 * ListCriteria paging. The fields cover who asks and who decides (requestor, approver), whom the
 * request is for (targetUser or targetCircle), and the company, owner, status and type. They also
 * cover the resource concerned (resourceType, resourceId), the reason text, and the requested and
 * approved values. Nothing ties the fields together, so, for example, targetUser and targetCircle
 * may both be set at once.
 */
package com.belvivik.common.ws.criteria;

/**
 * A class representing search criteria for querying a list of rights requests.
 *
 */
public class RightsRequestCriteria extends ListCriteria
{
    /**
     * Requestor and approver are held as given; the class does not say whether they are ids or
     * names.
     */
    private String requestor;
    private String approver;
    private String targetUser;
    private String targetCircle;
    private String company;
    private String status;
    private String owner;
    private String type;
    private String resourceType;
    private String resourceId;
    /**
     * The reason is kept as free text; the class does no matching or trimming of it.
     */
    private String reason;
    /**
     * Requested and approved are plain Strings, so any value set here reads back unchanged with no
     * parsing.
     */
    private String requested;
    private String approved;

    public String getRequestor()
    {
        return requestor;
    }

    public void setRequestor(String requestor)
    {
        this.requestor = requestor;
    }

    public String getApprover()
    {
        return approver;
    }

    public void setApprover(String approver)
    {
        this.approver = approver;
    }

    public String getTargetUser()
    {
        return targetUser;
    }

    public void setTargetUser(String targetUser)
    {
        this.targetUser = targetUser;
    }

    public String getTargetCircle()
    {
        return targetCircle;
    }

    public void setTargetCircle(String targetCircle)
    {
        this.targetCircle = targetCircle;
    }

    public String getCompany()
    {
        return company;
    }

    public void setCompany(String company)
    {
        this.company = company;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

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

    public String getReason()
    {
        return reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String getRequested()
    {
        return requested;
    }

    public void setRequested(String requested)
    {
        this.requested = requested;
    }

    public String getApproved()
    {
        return approved;
    }

    public void setApproved(String approved)
    {
        this.approved = approved;
    }
}
