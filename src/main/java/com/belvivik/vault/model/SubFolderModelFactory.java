/*
 * Caches one SubFolderModel per folder full path so that repeated lookups share the same instance.
 * getModel creates a model lazily from either a Document or a path, keyed by the path, while find
 * only looks one up. clear empties each model's documents before dropping them all. Every map
 * access is guarded by one lock object, and the shared instance comes from the Vault application
 * object.
 */
package com.belvivik.vault.model;

import com.belvivik.common.util.StringUtil;
import com.belvivik.vault.Vault;
import com.belvivik.vault.document.Document;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubFolderModelFactory {
	private static final Logger logger = LogManager.getLogger(SubFolderModelFactory.class);
	
	/**
	 * HashMap is not thread-safe, so every read and write goes through locker.
	 */
	private Map<String, SubFolderModel> models = new HashMap<>();
	private Object locker = new Object();
	
	public static SubFolderModelFactory getInstance() {
		return Vault.getInstance().getSubFolderModelFactory();
	}
	
	public SubFolderModelFactory() {
		logger.debug("Model factory created.");
	}
	
	public void clear() {
		synchronized (locker) {
			// Documents are cleared before the references are dropped, so models still held by
			// callers end up empty too.
			models.values().forEach(model -> {
				model.clearDocuments();
			});
			models.clear();
		}
	}
	
	public SubFolderModel getModel(String folderFullPath) {
		return getModel(folderFullPath, null);
	}
	
	public SubFolderModel getModel(Document folder) {
		return getModel(null, folder);
	}
	
	private SubFolderModel getModel(String folderFullPath, Document folder) {
		// When a Document is given, its full name replaces the path and becomes the cache key.
		if (folder != null) {
			folderFullPath = folder.getFullName();
		}
		// This check also rejects a Document whose full name is null or empty.
		if (StringUtil.isNullOrEmpty(folderFullPath)) {
			throw new IllegalArgumentException("Name/folder must not be both null/emtpy.");
		}
		
		synchronized (locker) {
			// Lookup and creation happen under one lock, so two threads asking for the same path
			// receive the same model.
			SubFolderModel model = models.get(folderFullPath);
			if (model == null) {
				if (folder != null) {
					model = new SubFolderModel(folder);
				} else {
					model = new SubFolderModel(folderFullPath);
				}
				models.put(folderFullPath, model);
				logger.debug("New subfolder model created: name={}, busy={}", model.getName(), model.isBusy());
			}
			logger.debug("Has model {}, busy={}", model.getName(), model.isBusy());
			return model;
		}
	}
	
	public SubFolderModel find(String folderFullPath) {
		// Unlike getModel, this never creates a model and returns null for an empty path instead
		// of throwing.
		if (StringUtil.isNullOrEmpty(folderFullPath)) {
			return null;
		}
		
		synchronized (locker) {
			SubFolderModel model = models.get(folderFullPath);
			return model;
		}
	}
}
