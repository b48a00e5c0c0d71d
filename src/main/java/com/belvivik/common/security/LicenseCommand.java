/*
 * Extends CryptoCommand to carry license lock and unlock requests: the creator's certificate, the
 * License, resource and user names, and whether unsigned licenses may pass. prepareToLock or
 * prepareToUnlock fills the inherited certificate, passphrase, data and action fields in one step.
 * The typed constructor rejects any action except LOCK or UNLOCK, and the no-arg constructor sets
 * no action itself.
 */
package com.belvivik.common.security;

import java.util.Date;

public class LicenseCommand extends CryptoCommand
{
    /** Creator's certificate */
    private Certificate creatorCert = null;
    
    /** License */
    private License lic = null;
    
    /**
     * Resource unique ID
     */
    private String resourceId = null;
    /**
     * None of these names is set by either prepare method; only the setters fill them.
     */
    private String resourceName = null;
    private String recipientUsername = null;
    private String creatorUsername = null;
    
    /**
     * Whether unsigned licenses are allowed.
     */
    private boolean allowUnsigned = true;
    
    
    public LicenseCommand()
    {
        super();
    }
    
    public LicenseCommand(SecurityAction action)
    {
        super(action);
        
        if(action != SecurityAction.LOCK && action != SecurityAction.UNLOCK){
            throw new IllegalArgumentException("Invalid License command.");
        }
    }
    
    /**
     * @return the allowUnsigned
     */
    public boolean isAllowUnsigned() {
        return allowUnsigned;
    }

    /**
     * @param allowUnsigned the allowUnsigned to set
     */
    public void setAllowUnsigned(boolean allowUnsigned) {
        this.allowUnsigned = allowUnsigned;
    }

    /**
     * @param licenseType
     * @param resourceId
     * @param cert certificate set on the command
     * @param creatorCert creator certificate of the license
     * @param passphrase passphrase for private key.
     * @param validFrom
     * @param expiry
     * @param accessRights
     * @param data
     */
    public void prepareToLock(
        License.LicenseType licenseType,
        String resourceId,
        Certificate cert, 
        Certificate creatorCert,
        String passphrase,
        Date validFrom,
        Date expiry,
        AccessRights accessRights,
        byte[] data
    ){
        // Each call replaces any earlier License with a new one whose creation time is the moment
        // of this call. The resourceId is kept on the command and is not copied into the License.
        super.setCertificate(cert);
        super.setPassphrase(passphrase);
        super.setData(data);
        super.setAction(SecurityAction.LOCK);
        
        this.creatorCert = creatorCert;
        this.resourceId = resourceId;

        lic = new License();
        lic.setValidFrom(validFrom);
        lic.setExpiry(expiry);
        lic.setAccessRights(accessRights);
        lic.setLicenseType(licenseType);
    }
    
    public void prepareToUnlock(
            License lic,
            Certificate recipientCert,
            Certificate creatorCert,
            String passphrase
    ){
        super.setCertificate(recipientCert);
        super.setPassphrase(passphrase);
        // lic must be non-null. Its data becomes the command data, and the caller's License object
        // itself is held, not a copy.
        super.setData(lic.getData());
        super.setAction(SecurityAction.UNLOCK);
        this.creatorCert = creatorCert;
        this.lic = lic;
    }

    /**
     * Set creator's certificate
     * @param cert
     */
    public void setCreatorCert(Certificate cert ) {
        this.creatorCert = cert;
    }

    /**
     * creator's certificate
     */
    public Certificate getCreatorCert() {
        return this.creatorCert;
    }
    
    public void setLicense(License l)
    {
        this.lic = l;
    }
    
    /**
     * @return the license
     */
    public License getLicense()
    {
        return this.lic;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public void setRecipientUsername(String recipientUsername) {
        this.recipientUsername = recipientUsername;
    }

    public String getCreatorUsername() {
        return creatorUsername;
    }

    public void setCreatorUsername(String creatorUsername) {
        this.creatorUsername = creatorUsername;
    }
    
}
