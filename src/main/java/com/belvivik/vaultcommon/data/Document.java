/*
 * Holds the record of one stored document: owner, path, version number, document type and
 * extension, plus optional metadata, keywords, fingerprints, license and dates. The four path
 * getters build storage locations by plain concatenation of owner, path, version, type and
 * extension. A path without a leading "/" would run straight into the owner name. The getters are
 * marked JsonIgnore, so they are computed on demand rather than serialized.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.data.Metadata;
import com.belvivik.common.enumeration.DataObjectType;
import com.belvivik.common.security.License;
import com.belvivik.vaultcommon.enumeration.DocumentType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

/**
 * Jackson neither writes nor reads the listed properties, so name, startOffset and endOffset set
 * on an instance are lost across a JSON round trip.
 */
@JsonIgnoreProperties(value={"data", "name", "startOffset", "endOffset"})
public class Document extends DataObject
{
	protected String owner = "";
	protected String ownerName = "";
	protected String creator = "";
	protected String path = "";
	protected int ver = 0;
	protected String name = "";
	protected DocumentType docType = DocumentType.UNKNOWN;
	protected String ext = "";
	protected String itemId = "";

	// Metadata, keywords, fingerprints, description and license start as null, unlike the string
	// fields, which start empty, so callers must check them before use.
	protected Metadata md = null;
	protected KeywordList kw = null;	
	protected FingerprintList fp = null;

	protected String description = null;
	
	protected Date created;
	protected Date lastModified;

	protected License lic = null;

	protected long startOffset = 0;
	// Starts at -1 while startOffset starts at 0; neither is checked against totalSize anywhere in
	// this class.
	protected long endOffset = -1;		
	protected long totalSize = 0;
	
	/** Constructor */
	public Document() {
		super();
		// Runs after super(), so the type set here replaces whatever DataObject's constructor
		// assigns.
		type = DataObjectType.DOCUMENT;
	}

	/** Constructor */
	public Document(String id) {
		super();
		type = DataObjectType.DOCUMENT;
		this.id = id;
	}

	/** Get relative path of document file
	 */
	@JsonIgnore
	public String getFilePath() {
		// Example: owner "u1", path "/docs/report", version 3, type UNKNOWN and extension "txt"
		// give "/u1/docs/report/3/UNKNOWN.txt". The file name comes from docType, not from name,
		// and an empty ext still leaves the trailing dot.
		StringBuffer buf = new StringBuffer();

		buf.append("/").append(owner);
		buf.append(path).append("/").append(ver);
		buf.append("/").append(docType.toString());
		buf.append('.').append(ext);

		return buf.toString();
	}


	/** Get relative path of auxiliary data file associated with the document
	 */
	@JsonIgnore
	public String getAuxDataPath() {
		StringBuffer buf = new StringBuffer();

		buf.append("/").append(owner);
		buf.append(path).append("/").append(ver);
		// Same layout as getFilePath, but the file name gets a leading dot, e.g.
		// "/u1/docs/report/3/.UNKNOWN.txt", so the auxiliary file sits beside the document in its
		// version directory.
		buf.append("/.").append(docType.toString());
		buf.append('.').append(ext);

		return buf.toString();
	}

	/** Get relative path of document version
	 */
	@JsonIgnore
	public String getVersionPath() {
		StringBuffer buf = new StringBuffer();

		buf.append("/").append(owner);
		// Ends with "/", e.g. "/u1/docs/report/3/", naming the directory that holds that version's
		// files.
		buf.append(path).append("/").append(ver).append("/");

		return buf.toString();
	}

	/** Get full path name of the document
	 * Path is of format /<owner><path>, no version number
	 */
	@JsonIgnore
	public String getFullPath() {
		StringBuffer buf = new StringBuffer();

		// Leaves out the version, e.g. "/u1/docs/report", so it names the document across all its
		// versions.
		buf.append("/").append(owner).append(path);

		return buf.toString();
	}

	public String getPath() { return path; }

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerName() {
		return ownerName;
	}
	
	public String getCreator() {
		return creator;
	}

	public void setCreator(String cr) {
		this.creator = cr;
	}

	public void setPath(String path) {
		this.path = path;
	}
	
	public String getName() { return name; }
	
	public void setName(String name) { this.name = name; }
	
	
	public DocumentType getDocumentType() { return docType; }

	public void setDocumentType(DocumentType docType) { this.docType = docType; }
	
	public int getVersion() { return ver; }

	public void setVersion(int ver) { this.ver = ver; }
	
	public Metadata getMetadata() { return md; }

	public void setMetadata(Metadata metadata) { this.md = metadata; }

	public KeywordList getKeywords() { return kw; }

	public void setKeywords(KeywordList keywords) { this.kw = keywords; }

	public FingerprintList getFingerprints() { return fp; }

	public void setFingerprints(FingerprintList fps) { this.fp = fps; }

	public void setExtension(String ext) { this.ext = ext; }

	public String getExtension() { return ext; }

	public License getLicense() { return lic; }

	public void setLicense(License lic) { this.lic = lic; }

	public String getDescription() { return this.description; }

	public void setDescription(String desc) { this.description = desc; }

	public Date getCreated() { return created; }

	public void setCreated(Date date) { this.created = date; }

	public Date getLastModified() { return lastModified; }

	public void setLastModified(Date date) { this.lastModified = date; }

	/**
	 * @return the itemId
	 */
	public String getItemId() {
		return itemId;
	}

	/**
	 * @param itemId the itemId to set
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	/**
	 * @return the startOffset
	 */
	public long getStartOffset() {
		return startOffset;
	}

	/**
	 * @param startOffset the startOffset to set
	 */
	public void setStartOffset(long startOffset) {
		this.startOffset = startOffset;
	}

	/**
	 * @return the endOffset
	 */
	public long getEndOffset() {
		return endOffset;
	}

	/**
	 * @param endOffset the endOffset to set
	 */
	public void setEndOffset(long endOffset) {
		this.endOffset = endOffset;
	}

	/**
	 * @return the totalSize
	 */
	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * @param totalSize the totalSize to set
	 */
	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
}
