/*
 * Holds one shared clipboard of documents: copy replaces its contents with the given list, and
 * getDocuments hands out a fresh list built from them, both while holding the list's monitor.
 */
package com.belvivik.vault.controls;

import com.belvivik.vault.document.Document;

import java.util.LinkedList;
import java.util.List;

public class CopyHelper {
	private static CopyHelper _instance = null;
	private static Object locker = new Object();
	
	private List<Document> docList = new LinkedList<Document>();
	
	private CopyHelper() { }
	
	/**
	 * The first call creates the instance under locker, and later calls return that same instance.
	 */
	public static CopyHelper getInstance() {
		if (_instance == null) {
			synchronized(locker) {
				if (_instance == null) {
					_instance = new CopyHelper();
				}
			}
		}
		
		return _instance;
	}
	
	public boolean hasDocuments() {
		return docList.size() > 0;
	}
	
	public List<Document> getDocuments() {
		synchronized(docList) {
			// A new list is returned so callers never touch the shared one.
			List<Document> list = new LinkedList<Document>();
			list.addAll(docList);
			return list;
		}
	}
	
	public void copy(List<Document> docs) {
		synchronized (docList) {
			docList.clear();
			docList.addAll(docs);
		}
	}
}
