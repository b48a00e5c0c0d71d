/*
 * Lists the contents of one directory: subdirectory names and DocumentEntry records, each kept in
 * insertion order in its own linked list. Both constructors create empty lists, while the setters
 * may put any list in their place, including null.
 */
package com.belvivik.vaultcommon.data;

import com.belvivik.common.data.DataObject;
import com.belvivik.common.enumeration.DataObjectType;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * id and data are excluded from JSON, and the iterator getters below are JsonIgnore, so only the
 * directories and documents lists are serialized.
 */
@JsonIgnoreProperties({"id", "data"})
public class DocumentDirectoryList extends DataObject
{
	protected List<String> dirs;
	protected List<DocumentEntry> docs;
	
	public DocumentDirectoryList () {
		super(DataObjectType.DOCUMENT_DIR_LIST, null);
		
		dirs = new LinkedList<String>();
		docs = new LinkedList<DocumentEntry>();
	}
	
	public DocumentDirectoryList (String id) {
		super(DataObjectType.DOCUMENT_DIR_LIST, id);
		
		dirs = new LinkedList<String>();
		docs = new LinkedList<DocumentEntry>();
	}
	
	// Counts entries of both kinds and treats a null list as zero; e.g. 2 directories and 3
	// documents give 5.
	public int size() {
		int n = 0;
		if (dirs != null) n += dirs.size();
		if (docs != null) n += docs.size();
		return n;
	}
	
	public String toString() {
		StringBuffer buf = new StringBuffer();
		
		buf.append("Document Directory List:\n");
		
		// Directory names are printed with a trailing "/", and documents are printed through their
		// own toString.
		buf.append("Directories (").append(dirs.size()).append(").\n");
		for (String dn : dirs) {
			buf.append(dn).append("/\n");
		}
		
		buf.append("Documents (").append(docs.size()).append(").\n");
		for (DocumentEntry doc : docs) {
			buf.append(doc);
		}
		
		return buf.toString();
	}
	
	public int directoryCount() {
		return dirs.size();
	}
	
	public int documentCount() {
		return docs.size();
	}
	
	public boolean addDirectory(String dirname) {
		// List.add accepts duplicates, so this always returns true and the same name can appear
		// twice.
		return dirs.add(dirname);
	}
	
	public boolean addDocument(DocumentEntry doc) {
		return docs.add(doc);
	}
	
	@JsonIgnore
	public Iterator<String> getDirectoryIterator() {
		return dirs.iterator();
	}
	
	@JsonIgnore
	public Iterator<DocumentEntry> getDocumentIterator() {
		return docs.iterator();
	}

	// Returns the live list, so changes the caller makes alter this object.
	public List<String> getDirectories() {
		return dirs;
	}

	public void setDirectories(List<String> dirs) {
		this.dirs = dirs;
	}

	public List<DocumentEntry> getDocuments() {
		return docs;
	}

	public void setDocuments(List<DocumentEntry> docs) {
		this.docs = docs;
	}
}
