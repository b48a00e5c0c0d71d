/*
 * Holds a license as a data object: the license type, the validity window, the creation time, the
 * creator and recipient, the resource and the access rights. getAuthData turns these fields, plus
 * the inherited data bytes, into one byte array; the signature is stored separately and is never
 * part of those bytes. isValid checks the validity window against the current clock. convertDate
 * normalises the dates that are set.
 */
package com.belvivik.common.security;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

public class License extends DataObject
{
    /**
     * Stays DOCUMENT unless the typed constructor or setLicenseType changes it.
     */
    private LicenseType licType = LicenseType.DOCUMENT;

    private Date expiry = null;
    private Date validFrom = null;
    private Date creation = null;
    private String recipient = null;
    private String creator = null;
    
    private byte[] signature = null;

    /**
     * Resource unique ID
     */
    private String resourceId = null;

    private String resourceName = null;
    private String recipientUsername = null;
    private String creatorUsername = null;

    /**
     * setRights changes this object in place, so an AccessRights passed to setAccessRights is
     * itself modified by later setRights calls.
     */
    private AccessRights accessRights = AccessRights.none();
	
	
	public License()
	{
		super(DataObjectType.LICENSE, null);

        // Creation is stamped at construction, and a null expiry means isValid applies no end
        // bound.
        creation = new Date();
        expiry = null;	
	}
	
	public License(LicenseType typ) {
		super(DataObjectType.LICENSE, null);

		creation = new Date();
		expiry = null;
		licType = typ;
	}
	
	
	@JsonIgnore
	public byte[] getAuthData()
	{
		// The fields are appended in a fixed order with no separators, and null fields are
		// skipped. Dates go in as decimal epoch milliseconds. Changing the order or the set of
		// fields changes the bytes produced for the same license.
		StringBuilder sb = new StringBuilder();
	
		// The inherited type is LICENSE for objects built by either constructor.
		sb.append(super.type.name());
		sb.append(licType.name());
	
        if(resourceId != null){
            sb.append(resourceId);
        }

        if(resourceName != null){
            sb.append(resourceName);
        }

        if(validFrom != null){
            sb.append(validFrom.getTime());
        }
        if(expiry != null){
            sb.append(expiry.getTime());
        }
        if(creation != null){
            sb.append(creation.getTime());
        }
        if(recipient != null){
            sb.append(recipient);
        }
        if(creator != null){
            sb.append(creator);
        }
        if(recipientUsername != null){
            sb.append(recipientUsername);
        }
        if(creatorUsername != null){
            sb.append(creatorUsername);
        }
  	
        byte[] b = null;
        try{
            // If the UTF-8 conversion throws, the whole method returns null instead of a partial
            // array.
            b = sb.toString().getBytes("utf8");
        }
        catch(Exception e){
            return null;
        }
        
        // Non-empty inherited data is appended after the field bytes. For example, 20 field bytes
        // and 100 data bytes give a 120-byte array, with the data starting at offset 20.
        byte[] orig = data;
        if(orig != null && orig.length > 0){
	        //not only license data but clear text original contents
	        byte[] newb = new byte[b.length + orig.length];
	        System.arraycopy(b, 0, newb, 0, b.length);
	        System.arraycopy(orig, 0, newb, b.length, orig.length);
	        b = newb;
        }
        
        return b;
	}

    /**
     * @return the type
     */
    public LicenseType getLicenseType() {
        return licType;
    }

    /**
     * @param type the type to set
     */
    public void setLicenseType(LicenseType type) {
        this.licType = type;
    }
    
    public void setCreator(String creator)
    {
    	this.creator = creator;
    }
    
    public String getCreator()
    {
    	return this.creator;
    }

    /**
     * @return the expiry date
     */
    public Date getExpiry() {
        return expiry;
    }

    /**
     * @param expiry the expiry date
     */
    public void setExpiry(Date expiry) {
        this.expiry = convertDate(expiry);
    }

    public Date getCreation() {
        return creation;
    }

    public void setCreation(Date creation) {
        this.creation = convertDate(creation);
    }

    public Date getValidFrom() {
        return validFrom;
    }

    /**
     * @param validFrom the date the license becomes valid
     */
    public void setValidFrom(Date validFrom) {
        this.validFrom = convertDate(validFrom);
    }
    

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public byte[] getSignature()
    {
        return signature;
    }
    
    @JsonIgnore
    public boolean isSigned()
    {
    	// Any non-null signature counts as signed, an empty array included.
    	return (this.signature != null);
    }
  
    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipient() {
        return this.recipient;
    }

    /**
     * @param accessRights the rights to set
     */
    @JsonIgnore
    public void setAccessRights(AccessRights accessRights) {
        this.accessRights = accessRights;
    }

    /**
     * @return the rights
     */
    @JsonIgnore
    public AccessRights getAccessRights() {
        return accessRights;
    }

    /**
     * get/setAccessRights are JsonIgnore, so this int form is the one that carries the rights
     * through JSON.
     */
    public int getRights()
    {
        return accessRights.getRights();
    }

    public void setRights(int rights)
    {
        this.accessRights.setRights(rights);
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

    /**
     * Validate the validity of the license based on date elements.
     * @return true: license valid; false: otherwise.
     */
    public boolean isValid()
    {
        // A bound of zero counts as absent, so a date at or before the epoch is ignored. A
        // validFrom of tomorrow returns false. An expiry equal to the current millisecond still
        // passes, because the test is a strict less-than.
        long f = validFrom == null ? 0L : validFrom.getTime();
        long t = expiry == null ? 0L : expiry.getTime();

        long tn = (new Date()).getTime();

        if(f > 0 && f > tn){
            return false;  // before valid date
        }
        if(t > 0 && t < tn){
            return false; // after expire date
        }

        return true;
    }
    
    /**
     * Comments inside the enum follow each constant they describe.
     */
    public enum LicenseType
    {
        UNKNOWN,        /** unknown type */
        KEY,            /** a key */
        DOCUMENT,       /** document */
        NESTED          /** a nested component part of document */
    }
}
