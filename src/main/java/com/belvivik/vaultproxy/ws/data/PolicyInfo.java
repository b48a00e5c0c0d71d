/*
 * Holds a policy: creator, gateway and company ids, up to five action ids in fixed slots, a
 * creation date, a description, three target strings, a name, an integer order and a status. The
 * action slots are separate fields rather than a list, so each has its own accessor pair and
 * callers address them by number. Status is stored as a string that JSON binds directly. An enum
 * overload and a test method serve Java callers that use PolicyStatus.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.vaultcommon.enumeration.PolicyStatus;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class PolicyInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String creatorId;
    private String gatewayId;
    private String companyId;
    /**
     * Slot one is the only action listed as required, and slots two to five may be null. Nothing
     * here keeps the filled slots contiguous; for example, slot three may be set while slot two is
     * null.
     */
    private String action1Id;
    private String action2Id;
    private String action3Id;
    private String action4Id;
    private String action5Id;
    private Date creation;
    private String description;
    /**
     * The three target fields are plain strings, and this class enforces no format on them.
     */
    private String fingerprintTarget;
    private String keywordTarget;
    private String policyName;
    /**
     * Integer rather than int, so an unset order stays null instead of reading as zero.
     */
    private Integer policyOrder;
    private String semanticTarget;
    private String status;

    /**
     * Seven required names. Creation, description, the three targets and action slots two to five
     * are optional.
     */
    public PolicyInfo()
    {
        requiredFields = new String[] { "creatorId", "policyName", "gatewayId", "policyOrder", "companyId",
                "status", "action1Id" };
    }

    public String getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }

    public String getGatewayId()
    {
        return gatewayId;
    }

    public void setGatewayId(String gatewayId)
    {
        this.gatewayId = gatewayId;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getAction1Id()
    {
        return action1Id;
    }

    public void setAction1Id(String action1Id)
    {
        this.action1Id = action1Id;
    }

    public String getAction2Id()
    {
        return action2Id;
    }

    public void setAction2Id(String action2Id)
    {
        this.action2Id = action2Id;
    }

    public String getAction3Id()
    {
        return action3Id;
    }

    public void setAction3Id(String action3Id)
    {
        this.action3Id = action3Id;
    }

    public String getAction4Id()
    {
        return action4Id;
    }

    public void setAction4Id(String action4Id)
    {
        this.action4Id = action4Id;
    }

    public String getAction5Id()
    {
        return action5Id;
    }

    public void setAction5Id(String action5Id)
    {
        this.action5Id = action5Id;
    }

    public Date getCreation()
    {
        return creation;
    }

    public void setCreation(Date creation)
    {
        this.creation = creation;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getFingerprintTarget()
    {
        return fingerprintTarget;
    }

    public void setFingerprintTarget(String fingerprintTarget)
    {
        this.fingerprintTarget = fingerprintTarget;
    }

    public String getKeywordTarget()
    {
        return keywordTarget;
    }

    public void setKeywordTarget(String keywordTarget)
    {
        this.keywordTarget = keywordTarget;
    }

    public String getPolicyName()
    {
        return policyName;
    }

    public void setPolicyName(String policyName)
    {
        this.policyName = policyName;
    }

    public Integer getPolicyOrder()
    {
        return policyOrder;
    }

    public void setPolicyOrder(Integer policyOrder)
    {
        this.policyOrder = policyOrder;
    }

    public String getSemanticTarget()
    {
        return semanticTarget;
    }

    public void setSemanticTarget(String semanticTarget)
    {
        this.semanticTarget = semanticTarget;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * JsonProperty picks this String overload for the "status" key, because two setStatus methods
     * exist.
     */
    @JsonProperty("status")
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Hidden from JSON; converts the enum with StringUtil.getString.
     */
    @JsonIgnore
    public void setStatus(PolicyStatus status)
    {
        this.status = StringUtil.getString(status);
    }

    /**
     * Matches only when the stored string equals the constant's name() exactly. A null argument or
     * a null stored status yields false. Because equals is case-sensitive, a status read from JSON
     * in different letter case does not match.
     */
    @JsonIgnore
    public boolean hasStatus(PolicyStatus status)
    {
        return (status != null) && status.name().equals(this.status);
    }
}
