/*
 * Read-only data object describing one version of a document: its number, type and extension,
 * status, size, timestamps, description, creator and a license flag. It registers as
 * DOCUMENT_VERSION_ENTRY, with a null second argument to the DataObject constructor. The protected
 * fields have no setters, so only subclasses, same-package code or a reflection-based reader can
 * fill them.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;
import com.belvivik.vaultcommon.enumeration.DocumentVersionStatus;

import java.util.Date;

/** One item (version, type, extension) of a document entry, as read from JSON. */
public class DocumentVersionEntry extends DataObject
{
	protected Integer version;
	protected String documentType;	// DocumentType name, as DocumentEntry compares it
	protected String extension;
	protected DocumentVersionStatus status;
	protected Long size;
	protected Date created;
	protected Date lastModified;
	protected Date uploaded;
	protected String description;
	protected String creator;
	/**
	 * Primitive, so it reads false when absent rather than null.
	 */
	protected boolean licenseExist;

	/** Constructor */
	public DocumentVersionEntry() {
		super(DataObjectType.DOCUMENT_VERSION_ENTRY, null);
	}

	public Integer getVersion() { return version; }

	public String getDocumentType() { return documentType; }

	public String getExtension() { return extension; }

	public DocumentVersionStatus getStatus() { return status; }

	public Long getSize() { return size; }

	public Date getCreated() { return created; }

	public Date getLastModified() { return lastModified; }

	public Date getUploaded() { return uploaded; }

	public String getDescription() { return description; }

	public String getCreator() { return creator; }

	public boolean isLicenseExist() { return licenseExist; }
}
