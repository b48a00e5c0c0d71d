/*
 * Records one incident as a flat data object. It holds the ids of the policy, circle, gateway,
 * endpoint, action and company involved, copies of their names, action and incident timestamps, a
 * description, an endpoint type, a sender, a status and a type. Nothing is derived; every property
 * is a plain getter and setter over a String or a Date. The fields are protected rather than
 * private, so subclasses can read and write them directly without going through the accessors.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;

import java.util.Date;

public class IncidentInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    /**
     * Ids and their display names are held side by side. A name here is a stored copy and is never
     * looked up from its id by this class.
     */
    protected String policyId;
    protected String circleId;
    protected String gatewayId;
    protected String endpointId;
    protected String actionId;
    protected String companyId;
    protected String actionName;
    /**
     * The action timestamp and the incident timestamp are separate dates, and only
     * incidentTimeStamp is in the required list.
     */
    protected Date actionTimeStamp;
    protected String circleName;
    protected String description;
    protected String endpointType;
    protected String gatewayName;
    protected Date incidentTimeStamp;
    protected String policyName;
    protected String sender;
    /**
     * Status and type are free strings here, with no enum overloads or has-methods as in
     * ActionInfo.
     */
    protected String status;
    protected String type;

    /**
     * Eleven names go into requiredFields, pairing each of the policy, circle, gateway and action
     * ids with its name, plus incidentTimeStamp, type and status. EndpointId, endpointType,
     * companyId, sender, description and actionTimeStamp are left optional.
     */
    public IncidentInfo()
    {
        requiredFields = new String[] { "policyId", "policyName", "circleId", "circleName", "gatewayId",
                "gatewayName", "actionId", "actionName", "incidentTimeStamp", "type", "status" };
    }

    public String getPolicyId()
    {
        return policyId;
    }

    public void setPolicyId(String policyId)
    {
        this.policyId = policyId;
    }

    public String getCircleId()
    {
        return circleId;
    }

    public void setCircleId(String circleId)
    {
        this.circleId = circleId;
    }

    public String getGatewayId()
    {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId)
    {
        this.gatewayId = gatewayId;
    }

    public String getEndpointId()
    {
        return endpointId;
    }

    public void setEndpointId(String endpointId)
    {
        this.endpointId = endpointId;
    }

    public String getActionId()
    {
        return actionId;
    }

    public void setActionId(String actionId)
    {
        this.actionId = actionId;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getActionName()
    {
        return actionName;
    }

    public void setActionName(String actionName)
    {
        this.actionName = actionName;
    }

    public Date getActionTimeStamp()
    {
        return actionTimeStamp;
    }

    public void setActionTimeStamp(Date actionTimeStamp)
    {
        this.actionTimeStamp = actionTimeStamp;
    }

    public String getCircleName()
    {
        return circleName;
    }

    public void setCircleName(String circleName)
    {
        this.circleName = circleName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getEndpointType()
    {
        return endpointType;
    }

    public void setEndpointType(String endpointType)
    {
        this.endpointType = endpointType;
    }

    public String getGatewayName()
    {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName)
    {
        this.gatewayName = gatewayName;
    }

    public Date getIncidentTimeStamp()
    {
        return incidentTimeStamp;
    }

    public void setIncidentTimeStamp(Date incidentTimeStamp)
    {
        this.incidentTimeStamp = incidentTimeStamp;
    }

    public String getPolicyName()
    {
        return policyName;
    }

    public void setPolicyName(String policyName)
    {
        this.policyName = policyName;
    }

    public String getSender()
    {
        return sender;
    }

    public void setSender(String sender)
    {
        this.sender = sender;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }
}
