/*
 * Holds the filters for a certificate list search on top of ListCriteria: owner, endpoint, issuer,
 * status, company, two output flags and three date windows. Each date window is kept both as a
 * start/end Date pair and as a range string, and the string getters build the string from the pair
 * on first need and keep it. A caller should therefore set the Date pair before the first read of
 * the matching string, or set the string directly.
 */
package com.belvivik.common.ws.criteria;

import com.belvivik.common.util.StringUtil;

import java.util.Date;

/**
 * A class representing the base search criteria for querying a list of certificates.
 *
 */
public class CertificateCriteria extends ListCriteria
{
    private String user;
    private String endpointId;
    private String issuer;
    private String status;
    /**
     * Boxed flags, so each can also be null when not given.
     */
    private Boolean publicKeyOnly;
    private Boolean idOnly;
    private Date issuedStart;
    private Date issuedEnd;
    /**
     * Range string for issuedStart and issuedEnd; filled lazily by getIssued unless set
     * explicitly.
     */
    private String issued;
    private Date validFromStart;
    private Date validFromEnd;
    private String validFrom;
    private Date expiryStart;
    private Date expiryEnd;
    private String expiry;
    private String companyId;

    public String getValidFrom()
    {
        // The stored string wins when present; otherwise StringUtil.getRange builds it from
        // validFromStart and validFromEnd and the result is cached in the field, so later changes
        // to those dates are not reflected until setValidFrom clears it.
        if(StringUtil.isNullOrEmpty(validFrom))
        {
            validFrom = StringUtil.getRange(validFromStart, validFromEnd);
        }
        
        return validFrom;
    }

    /**
     * Setting null or an empty string lets the next getValidFrom rebuild the value from the dates.
     */
    public void setValidFrom(String validFrom)
    {
        this.validFrom = validFrom;
    }

    public String getExpiry()
    {
        // Same lazy fill as getValidFrom, from expiryStart and expiryEnd.
        if(StringUtil.isNullOrEmpty(expiry))
        {
            expiry = StringUtil.getRange(expiryStart, expiryEnd);
        }
        
        return expiry;
    }

    public void setExpiry(String expiry)
    {
        this.expiry = expiry;
    }

    public String getIssued()
    {
        // Same lazy fill, from issuedStart and issuedEnd.
        if(StringUtil.isNullOrEmpty(issued))
        {
            issued = StringUtil.getRange(issuedStart, issuedEnd);
        }
        
        return issued;
    }

    public void setIssued(String issued)
    {
        this.issued = issued;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String user)
    {
        this.user = user;
    }

    public String getEndpointId()
    {
        return endpointId;
    }

    public void setEndpointId(String endpointId)
    {
        this.endpointId = endpointId;
    }

    public String getIssuer()
    {
        return issuer;
    }

    public void setIssuer(String issuer)
    {
        this.issuer = issuer;
    }

    public Boolean getPublicKeyOnly()
    {
        return publicKeyOnly;
    }

    public void setPublicKeyOnly(Boolean publicKeyOnly)
    {
        this.publicKeyOnly = publicKeyOnly;
    }

    public Boolean getIdOnly()
    {
        return idOnly;
    }

    public void setIdOnly(Boolean idOnly)
    {
        this.idOnly = idOnly;
    }

    public Date getIssuedStart()
    {
        return issuedStart;
    }

    public void setIssuedStart(Date issuedStart)
    {
        this.issuedStart = issuedStart;
    }

    public Date getIssuedEnd()
    {
        return issuedEnd;
    }

    public void setIssuedEnd(Date issuedEnd)
    {
        this.issuedEnd = issuedEnd;
    }

    public Date getValidFromStart()
    {
        return validFromStart;
    }

    public void setValidFromStart(Date validFromStart)
    {
        this.validFromStart = validFromStart;
    }

    public Date getValidFromEnd()
    {
        return validFromEnd;
    }

    public void setValidFromEnd(Date validFromEnd)
    {
        this.validFromEnd = validFromEnd;
    }

    public Date getExpiryStart()
    {
        return expiryStart;
    }

    public void setExpiryStart(Date expiryStart)
    {
        this.expiryStart = expiryStart;
    }

    public Date getExpiryEnd()
    {
        return expiryEnd;
    }

    public void setExpiryEnd(Date expiryEnd)
    {
        this.expiryEnd = expiryEnd;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getCompanyId()
    {
        return companyId;
    }

    public void setCompanyId(String companyId)
    {
        this.companyId = companyId;
    }
}
