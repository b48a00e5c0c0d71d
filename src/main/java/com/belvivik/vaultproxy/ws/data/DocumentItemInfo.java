/*
 * Data holder for one item of a stored document, as an EntityInfo: its document ID, version, type,
 * file details, status, timestamps, creator fields and a licence flag. Values pass through plain
 * accessors. setDocumentId also ties the item to its document through the inherited parent field.
 * hasType tests the raw type string against a DocumentType constant.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.util.StringUtil;
import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.vaultcommon.enumeration.DocumentType;

import java.util.Date;

public class DocumentItemInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String documentId;
    /**
     * A boxed Integer, so an item whose version was never set reads null rather than 0.
     */
    private Integer version;
    private String type;
    private String extension;
    /**
     * Boxed as well: null means no size was given, which is distinct from a size of 0.
     */
    private Long size;
    private String status;
    private String description;
    private Date creation;
    private Date lastModified;
    private Date uploaded;
    private String creatorId;
    private String creator;
    private String creatorName;
    /**
     * A primitive, so it reads false until setLicenseExist(true) is called.
     */
    private boolean licenseExist;

    public String getDocumentId()
    {
        return documentId;
    }
    /**
     * Writing the inherited parent field here keeps it equal to documentId. This setter is the
     * only place in the class that keeps the two in step, so a caller that relies on parent must
     * set the ID through it.
     */
    public void setDocumentId(String documentId)
    {
        this.documentId = documentId;
        this.parent = documentId;
    }
    public Integer getVersion()
    {
        return version;
    }
    public void setVersion(Integer version)
    {
        this.version = version;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    /**
     * Compares the stored string with the enum constant through StringUtil.equal, so callers need
     * not convert the enum themselves. What a null field or argument yields depends on that
     * helper.
     */
    public boolean hasType(DocumentType type)
    {
        return StringUtil.equal(this.type, type);
    }
    public String getExtension()
    {
        return extension;
    }
    public void setExtension(String extension)
    {
        this.extension = extension;
    }
    public Long getSize()
    {
        return size;
    }
    public void setSize(Long size)
    {
        this.size = size;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getDescription()
    {
        return description;
    }
    public void setDescription(String description)
    {
        this.description = description;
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
    public Date getUploaded()
    {
        return uploaded;
    }
    public void setUploaded(Date uploaded)
    {
        this.uploaded = uploaded;
    }
    public String getCreatorId()
    {
        return creatorId;
    }
    public void setCreatorId(String creatorId)
    {
        this.creatorId = creatorId;
    }
    public String getCreator()
    {
        return creator;
    }
    public void setCreator(String creator)
    {
        this.creator = creator;
    }
    public String getCreatorName()
    {
        return creatorName;
    }
    public void setCreatorName(String creatorName)
    {
        this.creatorName = creatorName;
    }
    public boolean isLicenseExist()
    {
        return licenseExist;
    }
    public void setLicenseExist(boolean licenseExist)
    {
        this.licenseExist = licenseExist;
    }
}
