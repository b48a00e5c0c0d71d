/*
 * Holds one review of a document item: the item, reviewer and signing certificate ids, a creation
 * date, a status, the review text and a signature. It can also carry embedded reviewer and item
 * objects. Apart from the constructor's required-field list and clone, every member is a plain
 * accessor.
 */
package com.belvivik.vaultproxy.ws.data;

import com.belvivik.coreproxy.ws.data.EntityInfo;
import com.belvivik.coreproxy.ws.data.UserInfo;

import java.util.Date;

public class DocumentReviewInfo extends EntityInfo
{
    private static final long serialVersionUID = 1L;

    private String itemId;
    private String reviewerId;
    private String signingCertId;
    private Date created;
    private String status;
    private String review;
    private String signature;
    private UserInfo reviewer;
    private DocumentItemInfo item;


    public DocumentReviewInfo()
    {
        // Puts the property names into the inherited requiredFields array. Created, status and
        // review are not among them, so they may stay null.
        requiredFields = new String[] { "uuid", "itemId", "reviewerId", "signingCertId", "itemDigest", "signature" };
    }


    /**
     * Copies the id, the scalar fields and the reviewer reference. The copy shares that same
     * UserInfo object with the original, so a change to it shows in both. Item is left null in the
     * copy.
     */
    @Override
    public DocumentReviewInfo clone()
    {
        DocumentReviewInfo info = new DocumentReviewInfo();
        info.setId(id);
        info.setItemId(itemId);
        info.setReviewerId(reviewerId);
        info.setSigningCertId(signingCertId);
        info.setCreated(created);
        info.setStatus(status);
        info.setReview(review);
        info.setSignature(signature);
        info.setReviewer(reviewer);

        return info;
    }

    public String getItemId()
    {
        return itemId;
    }
    public void setItemId(String itemId)
    {
        this.itemId = itemId;
    }
    public String getReviewerId()
    {
        return reviewerId;
    }
    public void setReviewerId(String reviewerId)
    {
        this.reviewerId = reviewerId;
    }
    public String getSigningCertId()
    {
        return signingCertId;
    }
    public void setSigningCertId(String signingCertId)
    {
        this.signingCertId = signingCertId;
    }
    public Date getCreated()
    {
        return created;
    }
    public void setCreated(Date created)
    {
        this.created = created;
    }
    public String getStatus()
    {
        return status;
    }
    public void setStatus(String status)
    {
        this.status = status;
    }
    public String getReview()
    {
        return review;
    }
    public void setReview(String review)
    {
        this.review = review;
    }
    public String getSignature()
    {
        return signature;
    }
    public void setSignature(String signature)
    {
        this.signature = signature;
    }
    public UserInfo getReviewer()
    {
        return reviewer;
    }
    public void setReviewer(UserInfo reviewer)
    {
        this.reviewer = reviewer;
    }
    public DocumentItemInfo getItem()
    {
        return item;
    }
    public void setItem(DocumentItemInfo item)
    {
        this.item = item;
    }
}
