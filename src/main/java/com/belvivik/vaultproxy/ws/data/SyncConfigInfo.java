/*
 * Holds a sync setting for a company: the company id, a storage name, a CloudConfig object and a
 * cloud type string, as plain accessors over protected fields.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.common.config.CloudConfig;
import com.belvivik.coreproxy.ws.data.EntityInfo;

public class SyncConfigInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    protected String companyId;
    protected String storageName;
    /**
     * Held by reference: the getter returns the same CloudConfig instance it was given, so changes
     * made through it alter this record.
     */
    protected CloudConfig cloudConfig;
    protected String cloudType;

    public SyncConfigInfo()
    {
        // CompanyId, storageName and cloudConfig are required. CloudType is left out, so it may be
        // null even when cloudConfig is set.
        requiredFields = new String[] { "companyId", "storageName", "cloudConfig" };
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }

    public String getStorageName()
    {
        return storageName;
    }

    public void setStorageName(String storageName)
    {
        this.storageName = storageName;
    }

    public CloudConfig getCloudConfig()
    {
        return cloudConfig;
    }

    public void setCloudConfig(CloudConfig cloudConfig)
    {
        this.cloudConfig = cloudConfig;
    }

    public String getCloudType()
    {
        return cloudType;
    }

    public void setCloudType(String cloudType)
    {
        this.cloudType = cloudType;
    }
}
