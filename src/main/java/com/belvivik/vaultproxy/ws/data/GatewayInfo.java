/*
 * Holds a gateway record with administrator and company ids, a name, a type and a status, all kept
 * as strings. Type and status each have a String setter that Jackson binds and an enum overload
 * hidden from JSON. Each also has a has-method that tests the stored string against an enum
 * constant.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.vaultcommon.enumeration.GatewayStatus;
import com.belvivik.vaultcommon.enumeration.GatewayType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class GatewayInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String administratorId;
    private String companyId;
    private String gatewayName = null;
    private String gatewayType = null;
    private String status = null;

    public GatewayInfo()
    {
        // All five data fields appear in the required list.
        requiredFields = new String[] { "gatewayName", "gatewayType", "administratorId", "companyId", "status" };
    }

    public String getAdministratorId()
    {
        return administratorId;
    }

    public void setAdministratorId(String administratorId)
    {
        this.administratorId = administratorId;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getGatewayName()
    {
        return gatewayName;
    }

    public void setGatewayName(String gatewayName)
    {
        this.gatewayName = gatewayName;
    }

    public String getGatewayType()
    {
        return gatewayType;
    }

    @JsonProperty("gatewayType")
    public void setGatewayType(String gatewayType)
    {
        this.gatewayType = gatewayType;
    }

    /**
     * JsonIgnore leaves JSON binding to the String overload above. The enum is converted with
     * StringUtil.getString.
     */
    @JsonIgnore
    public void setGatewayType(GatewayType type)
    {
        this.gatewayType = StringUtil.getString(type);
    }

    /**
     * Compares with the constant's name(), so the stored value matches only if it equals that name
     * exactly. A null argument gives false, and so does a null stored type, since equals(null) is
     * false.
     */
    @JsonIgnore
    public boolean hasGatewayType(GatewayType type)
    {
        return (type != null) && type.name().equals(gatewayType);
    }

    public String getStatus()
    {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status)
    {
        this.status = status;
    }

    @JsonIgnore
    public void setStatus(GatewayStatus status)
    {
        this.status = StringUtil.getString(status);
    }

    /**
     * Same rule as hasGatewayType. For example, after setStatus((String) null), every constant
     * gives false.
     */
    @JsonIgnore
    public boolean hasStatus(GatewayStatus status)
    {
        return (status != null) && status.name().equals(this.status);
    }
}
