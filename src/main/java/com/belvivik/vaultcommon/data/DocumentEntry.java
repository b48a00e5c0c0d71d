/*
 * Describes one document across all its versions. versions maps each version number to the set of
 * (document type, extension) pairs stored for it, and details maps version numbers to
 * DocumentVersionEntry records. addVersionFormat and addDetails fill the two maps separately. The
 * has and get queries read versions, while getVersionDetails and getVersionFormatDetails read
 * details. setMetadata copies the created and last_modified metadata values into the date fields,
 * and toString prints versions in ascending order.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.data.Metadata;
import com.belvivik.common.data.Pair;
import com.belvivik.common.enumeration.DataObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

@JsonIgnoreProperties("data")
public class DocumentEntry extends DataObject
{
	protected String owner = null;
	protected String path = null;
	
	/**
	 * Starts as an empty Metadata so toString can call md.toString() directly; setMetadata never
	 * stores null.
	 */
	protected Metadata md = new Metadata();

	protected Date created = null;
	protected Date lastModified = null;
		
	protected String description;
	
	// version -> set of formats
	// version -> type -> set of extensions
	protected Map<Integer, Set<Pair>> versions;

	// version -> set of details
	protected Map<Integer, Set<DocumentVersionEntry>> details;
	

	/** Constructor */
	public DocumentEntry() {
		super(DataObjectType.DOCUMENT_ENTRY, null);

		versions = new HashMap<Integer, Set<Pair>>();
		details = new HashMap<Integer, Set<DocumentVersionEntry>>();
	}

	/** Constructor */
	public DocumentEntry(String id) {
		super(DataObjectType.DOCUMENT_ENTRY, id);

		versions = new HashMap<Integer, Set<Pair>>();
		details = new HashMap<Integer, Set<DocumentVersionEntry>>();
	}
	
	/**
	 * Parses the value as milliseconds since the epoch: "1000" gives a Date one second after the
	 * epoch, while null, "", "0" or a negative number give null. A non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	protected Date getTimestamp(String strval) {
		Date ts = null;
		
		if (strval != null && !strval.isEmpty()) {
			long val = Long.parseLong(strval);
			if (val > 0) ts = new Date(val);
		}
		
		return ts;
	}
	
	/**
	 * Counts version numbers, not formats: versions 1 and 2 with three formats each give 2.
	 */
	public int size() {
		return versions.size();
	}
	
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("DocumentInfo: ").append(path).append("\n");
		buf.append(md.toString());
		
		if (versions.size() == 0) {
			buf.append("No versions.\n");
			return buf.toString();
		}
		
		buf.append("Versions (").append(versions.size()).append("):\n");
	
		// list all versions
		Vector<Integer> verlist = new Vector<Integer>(versions.size());
		for (Integer ver : versions.keySet()) {
			verlist.add(ver);
		}
		
		// sort the version numbers
		Collections.sort(verlist);
		
		for (int k=0; k<verlist.size(); k++) {
			Integer ver = verlist.get(k);
			buf.append("\t").append(ver).append(": ");
			Set<Pair> formats = versions.get(ver);
			for (Pair fmt : formats) {
				buf.append(fmt.getKey()).append("");
				buf.append(fmt.getValue()).append(" ");
			}
			buf.append("\n");
		}
				
		buf.append("Version Details:\n");
		for (int k=0; k<verlist.size(); k++) {
			Integer ver = verlist.get(k);
			
			Set<DocumentVersionEntry> vd = details.get(ver);
			
			buf.append("\t").append(ver).append(": ");
			// A version present in versions but absent from details prints "[ERROR]", and the
			// listing carries on.
			if (vd == null) {
				buf.append("[ERROR]\n");
			} else {
				buf.append("\n");
				for (DocumentVersionEntry  d : vd) {
					buf.append("\tID=").append(d.getId()).append(": ");
					buf.append(d.getDocumentType().toString()).append("");
					buf.append(d.getExtension()).append(" (size=").append(d.getSize());
					buf.append("): ").append(d.getDescription());
					buf.append(" [").append(d.getCreated()).append("]");
					buf.append(", [").append(d.getLastModified()).append("]"); 
					buf.append(", [").append(d.getUploaded()).append("]\n");
				}
			}
		}
		
		return buf.toString();
	}

	@JsonIgnore
	public Set<Integer> getVersionNumbers() {
		// Returns the map's live key view, so removing a number through it also removes that
		// version's formats.
		return versions.keySet();
	}

	public Set<Pair> getFormats(Integer ver) {
		return versions.get(ver);
	}

	/**
	 * Returns null for an unknown version; otherwise returns a new set of document types, each
	 * listed once however many extensions it has.
	 */
	public Set<String> getTypes(Integer ver) {
		if (!versions.containsKey(ver)) return null;

		Set<Pair> formats = versions.get(ver);
		Set<String> types = new HashSet<String>();

		for (Pair format : formats) {
			types.add(format.getKey());
		}

		return types;
	}

	/**
	 * Returns null for an unknown version, and an empty set when the version exists but has no
	 * format of the given type.
	 */
	public Set<String> getExtensions(Integer ver, String type) {
		if (!versions.containsKey(ver)) return null;

		Set<Pair> formats = versions.get(ver);
		Set<String> exts = new HashSet<String>();

		for (Pair pair : formats) {
			if (pair.getKey().equals(type)) {
				exts.add(pair.getValue());
			}
		}

		return exts;
	}

	public boolean hasVersion(Integer ver) {
		return versions.containsKey(ver);
	}

	public boolean hasType(Integer ver, String dt) {
		if (!versions.containsKey(ver)) return false;

		Set<Pair> formats = versions.get(ver);

		for (Pair pair : formats) {
			if (pair.getKey().equals(dt)) return true;
		}
		return false;
	}

	public boolean hasFormat(Integer ver, String dt, String format) {
		if (!versions.containsKey(ver)) return false;

		Set<Pair> formats = versions.get(ver);

		for (Pair pair : formats) {
			if (pair.getKey().equals(dt) && pair.getValue().equals(format)) return true;
		}
		return false;
	}

	/**
	 * Creates the format set on the first use of a version; false comes back only when the map
	 * holds null for the version, which setVersions can bring in.
	 */
	public boolean addVersionFormat(Integer ver, String dt, String format) {
		Set<Pair> formats = null;

		if (versions.containsKey(ver)) {
			formats = versions.get(ver);
		} else {
			formats = new HashSet<Pair>();
			versions.put(ver, formats);
		}

		if (formats == null) return false;
		formats.add(new Pair(dt, format));
		return true;
	}
	
	/**
	 * Files the record under its own version number and creates the set on first use; always
	 * returns true.
	 */
	public boolean addDetails(DocumentVersionEntry details) {		
		Integer ver = details.getVersion();
		
		Set<DocumentVersionEntry> vset = null;

		if (this.details.containsKey(ver)) {
			vset = this.details.get(ver);
		} else {
			vset = new HashSet<DocumentVersionEntry>();
			this.details.put(ver, vset);
		}

		vset.add(details);
		
		return true;
	}
	
	public Set<DocumentVersionEntry> getVersionDetails(Integer ver) {
		if (ver == null) return null;
		
		if (details.containsKey(ver)) {
			return details.get(ver);
		}
		
		return null;
	}
	
	/**
	 * Returns the first record of that version whose type and extension match. Returns null when
	 * any argument is null, when the version has no records or when none match. When several
	 * match, set iteration order decides which one is returned.
	 */
	public DocumentVersionEntry getVersionFormatDetails(Integer ver, String dt, String format) {
		if (ver == null || dt == null || format == null) return null;
		
		Set<DocumentVersionEntry> entries = getVersionDetails(ver);
		if (entries == null || entries.size() == 0) return null;
		
		for (DocumentVersionEntry entry : entries) {
			if (dt.equals(entry.getDocumentType()) && format.equals(entry.getExtension())) {
				return entry;
			}
		}
		
		return null;
	}

	public void setPath(String path) {
		// A null path is ignored and the previous value is kept.
		if (path != null) this.path = path;
	}

	public String getPath() { return path; }

	public void setMetadata(Metadata md) {
		// A null argument is ignored. Otherwise created and lastModified are recomputed from the
		// new metadata, replacing dates set earlier through the setters, and they become null when
		// the values are empty or not positive.
		if (md != null) {
			this.md = md;

			created = getTimestamp(md.get("created"));
			lastModified = getTimestamp(md.get("last_modified"));
		}
	}

	public Metadata getMetadata() { return md; }

	public String getOwner() { return owner; }

	public void setOwner(String owner) { this.owner = owner; }

	public Date getCreated() { return created; }

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the details
	 */
	public Map<Integer, Set<DocumentVersionEntry>> getDetails() {
		return details;
	}

	/**
	 * @param details the details to set
	 */
	public void setDetails(Map<Integer, Set<DocumentVersionEntry>> details) {
		this.details = details;
	}

	/**
	 * @return the versions
	 */
	public Map<Integer, Set<Pair>> getVersions() {
		return versions;
	}

	/**
	 * @param versions the versions to set
	 */
	public void setVersions(Map<Integer, Set<Pair>> versions) {
		this.versions = versions;
	}
}
