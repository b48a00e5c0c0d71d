/*
 * Holds a license record on top of ExpirableInfo, which supplies the validFrom and expiry dates.
 * The record adds an item id, a user certificate id, a creation date, a path, a status string and
 * an in-memory License object. The item id is exposed to JSON as "documentVersionId", and the
 * License object is kept out of JSON entirely. No required-field list is set in this class.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.enumeration.SecurityCredentialStatus;
import com.belvivik.common.security.License;
import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.ExpirableInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class LicenseInfo extends ExpirableInfo
{
    private static final long serialVersionUID = 1L;

    private String itemUuid;
    private String certificateUuid;
    private Date creation;
    private String path;
    private String status;
    private License license;

    /**
     * Copies the id, the dates, the item and certificate ids, the path and the status. The License
     * object is not copied, so the clone's getLicense returns null.
     */
    @Override
    public LicenseInfo clone()
    {
        LicenseInfo info = new LicenseInfo();
        info.setId(id);
        info.setCreation(creation);
        info.setValidFrom(validFrom);
        info.setExpiry(expiry);
        info.setItemId(getItemId());
        info.setPath(path);
        info.setStatus(status);
        info.setUserCertificateId(getUserCertificateId());

        return info;
    }

    /**
     * JsonProperty renames the itemUuid property to "documentVersionId" in both directions,
     * through this getter and the setter below.
     */
    @JsonProperty("documentVersionId")
    public String getItemId()
    {
        return itemUuid;
    }

    @JsonProperty("documentVersionId")
    public void setItemId(String itemUuid)
    {
        this.itemUuid = itemUuid;
    }

    public String getUserCertificateId()
    {
        return certificateUuid;
    }

    public void setUserCertificateId(String certificateUuid)
    {
        this.certificateUuid = certificateUuid;
    }

    public Date getCreation()
    {
        return creation;
    }

    public void setCreation(Date creation)
    {
        this.creation = creation;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    @JsonProperty("status")
    public String getStatus()
    {
        return status;
    }

    @JsonProperty("status")
    public void setStatus(String status)
    {
        this.status = status;
    }

    /**
     * Hidden from JSON, so the String overload alone binds "status". The stored form is whatever
     * StringUtil.getString gives for the enum.
     */
    @JsonIgnore
    public void setStatus(SecurityCredentialStatus status)
    {
        this.status = StringUtil.getString(status);
    }

    /**
     * Tests the enum against the stored string through StringUtil.equal.
     */
    public boolean hasStatus(SecurityCredentialStatus status)
    {
        return StringUtil.equal(this.status, status);
    }

    /**
     * JsonIgnore on both accessors keeps the License object out of serialized output and out of
     * parsed input.
     */
    @JsonIgnore
    public License getLicense()
    {
        return license;
    }

    @JsonIgnore
    public void setLicense(License license)
    {
        this.license = license;
    }
}
