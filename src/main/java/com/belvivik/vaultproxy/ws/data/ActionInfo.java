/*
 * Carries one action record as a Jackson-bound data object built on EntityInfo, holding creator
 * and company ids, a name, a creation date, email and SMS notification targets with their
 * messages, and a status and a type. Status and type are stored as plain strings, so JSON reads
 * and writes them directly. Enum overloads let Java callers set and test them through ActionStatus
 * and ActionType. The constructor fills the inherited requiredFields array; the other members are
 * plain accessors.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.vaultcommon.enumeration.ActionStatus;
import com.belvivik.vaultcommon.enumeration.ActionType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class ActionInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String creatorId;
    private String companyId;
    private String actionName;
    private Date creation;
    private String notifyEmail;
    private String notifyEmailMessage;
    private String notifySms;
    private String notifySmsMessage;
    private String status;
    private String type;

    /**
     * Names five properties in the inherited requiredFields array. Creation and the four
     * notification fields are left out, so they may stay null.
     */
    public ActionInfo()
    {
        requiredFields = new String[] { "actionName", "type", "creatorId", "status", "companyId" };
    }


    public String getCreatorId()
    {
        return creatorId;
    }

    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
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

    public Date getCreation()
    {
        return creation;
    }

    public void setCreation(Date creation)
    {
        this.creation = creation;
    }

    public String getNotifyEmail()
    {
        return notifyEmail;
    }

    public void setNotifyEmail(String notifyEmail)
    {
        this.notifyEmail = notifyEmail;
    }

    public String getNotifyEmailMessage()
    {
        return notifyEmailMessage;
    }

    public void setNotifyEmailMessage(String notifyEmailMessage)
    {
        this.notifyEmailMessage = notifyEmailMessage;
    }

    public String getNotifySms()
    {
        return notifySms;
    }

    public void setNotifySms(String notifySms)
    {
        this.notifySms = notifySms;
    }

    public String getNotifySmsMessage()
    {
        return notifySmsMessage;
    }

    public void setNotifySmsMessage(String notifySmsMessage)
    {
        this.notifySmsMessage = notifySmsMessage;
    }

    public String getStatus()
    {
        return status;
    }

    /**
     * JsonProperty marks this String overload as the one Jackson uses for the "status" key, since
     * the class has two setStatus methods.
     */
    @JsonProperty("status")
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Converts the enum with StringUtil.getString, so the stored form is whatever that helper
     * yields for the constant. JsonIgnore keeps Jackson from treating this as a second status
     * setter.
     */
    @JsonIgnore
    public void setStatus(ActionStatus status)
    {
        this.status = StringUtil.getString(status);
    }

    /**
     * Tests the stored string against the enum through StringUtil.equal rather than comparing
     * name() directly, using the same helper class as the enum setter.
     */
    @JsonIgnore
    public boolean hasStatus(ActionStatus status)
    {
        return StringUtil.equal(this.status, status);
    }

    public String getType()
    {
        return type;
    }

    /**
     * Same split as for status: JSON binds "type" through this String overload, and the enum
     * overload below is hidden from it.
     */
    @JsonProperty("type")
    public void setType(String type)
    {
        this.type = type;
    }

    @JsonIgnore
    public void setType(ActionType type)
    {
        this.type = StringUtil.getString(type);
    }

    @JsonIgnore
    public boolean hasType(ActionType type)
    {
        return StringUtil.equal(this.type, type);
    }
}
