/*
 * Holds a document id, item id, revision number, license and PDF flag as a plain mutable bean
 * whose public fields can be read or written directly or through the accessors, none of which
 * validate.
 */
package com.belvivik.vault.document;

import com.belvivik.common.security.License;

public class DocumentIdentity {
  public String documentId;
  public String documentItemId;
  public int revisionNo;
  public License userLicense;
  public boolean pdfConverted;

  /**
   * Leaves ids and license null, revisionNo 0 and pdfConverted false until callers set them.
   */
  public DocumentIdentity() {
  }

  public String getDocumentId() {
    return this.documentId;
  }

  public void setDocumentId(String documentId) {
    this.documentId = documentId;
  }

  public String getDocumentItemId() {
    return this.documentItemId;
  }

  public void setDocumentItemId(String documentItemId) {
    this.documentItemId = documentItemId;
  }

  public int getRevisionNo() {
    return this.revisionNo;
  }

  /**
   * Accepts any int, including zero or negative values.
   */
  public void setRevisionNo(int revisionNo) {
    this.revisionNo = revisionNo;
  }

  public License getUserLicense() {
    return this.userLicense;
  }

  /**
   * Keeps the given reference, so later changes to that License show through here.
   */
  public void setUserLicense(License userLicense) {
    this.userLicense = userLicense;
  }

  public boolean isPdfConverted() {
    return this.pdfConverted;
  }

  public void setPdfConverted(boolean pdfConverted) {
    this.pdfConverted = pdfConverted;
  }
}
